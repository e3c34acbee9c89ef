package mx.com.tortazo.callcenter;

import java.sql.SQLException;

import mx.com.tortazo.connection.MSSQLDataConnection;

import org.apache.ibatis.session.SqlSession;

/**
 * Clase para obtener información sobre las llamadas para el Call Center.
 * 
 */
public class StoredProcedureManager
{
    private SqlSession session;
    /** The session opened here for a null argument, closed by close(). */
    private SqlSession opened;

    /**
     * Constructor que inicializa la sesión para la conexión de Base de Datos. Según sea el caso recibe una sesión ya
     * existente o crea una nueva, esto ayuda a evitar abrir conexiones innecesarias.
     * 
     * @param session Sesión existente de Base de Datos. Puede ser nulo.
     */
    public StoredProcedureManager(SqlSession session)
    {
        // Unlike the other managers, the fallback session comes from MSSQLDataConnection, not
        // DataConnection. BillManager.makeCall always passes a session it opened and will close.
        if (session != null) this.session = session;
        else this.session = this.opened = MSSQLDataConnection.openSession();
    }

    /**
     * Procedimiento almacenado para verificar si el cliente esta activo, es decir que aun es un bill vigente.
     */
    public int isActive(Bill bill) throws SQLException
    {
        StoredProcedureMapper msMapper = this.session.getMapper(StoredProcedureMapper.class);
        // The stored procedure's result is returned as is. Only BillManager gives it meaning.
        return msMapper.isActive(bill);
    }

    /**
     * Cierra la sesión que abrió el constructor al recibir nulo. Una sesión recibida no se cierra
     * aquí: la cierra quien la abrió.
     */
    public void close()
    {
        if (this.opened != null) this.opened.close();
    }
}
