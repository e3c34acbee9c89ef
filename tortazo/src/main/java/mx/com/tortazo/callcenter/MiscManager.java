package mx.com.tortazo.callcenter;

import java.sql.SQLException;

import mx.com.tortazo.connection.DataConnection;

import org.apache.ibatis.session.SqlSession;

/**
 * Clase para gestionar los datos de los misceláneos.
 * 
 */
public class MiscManager
{
    /**
     * Borrowed from the caller or opened here. MiscManager closes only one it opened, in close(),
     * so whoever opened a borrowed session must close it.
     */
    private SqlSession session;
    /** The session opened here for a null argument, closed by close(). */
    private SqlSession opened;

    /**
     * Constructor que inicializa la sesión para la conexión de Base de Datos. Según sea el caso recibe una sesión ya
     * existente o crea una nueva, esto ayuda a evitar abrir conexiones innecesarias.
     * 
     * @param session Sesión existente de Base de Datos. Puede ser nulo.
     */
    public MiscManager(SqlSession session)
    {
        if (session != null) this.session = session;
        else this.session = this.opened = DataConnection.openSession();
    }

    /**
     * Obtiene todos los datos de un misceláneo.
     * 
     * @param name Nombre del misceláneo.
     * @return Misceláneo con todos los datos obtenidos de la Base de Datos.
     * @throws SQLException Otras excepciones por errores varios.
     */
    public Misc load(String name) throws SQLException
    {
        // Looks up the miscellaneous value by name through MiscMapper.getByName.
        MiscMapper mMapper = this.session.getMapper(MiscMapper.class);
        return mMapper.getByName(name);
    }

    /**
     * Actualiza los datos de un misceláneo.
     * 
     * @param misc Misceláneo con los datos necesarios para la actualización de la información.
     * @throws SQLException Otras excepciones por errores varios.
     */
    public void save(Misc misc) throws SQLException
    {
        MiscMapper mMapper = this.session.getMapper(MiscMapper.class);
        // The affected-row count is discarded, so saving a name that has no row raises no error.
        // The commit follows immediately.
        mMapper.update(misc);
        this.session.commit();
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
