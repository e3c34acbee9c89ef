package mx.com.tortazo.alerts;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import mx.com.tortazo.connection.DataConnection;
import mx.com.tortazo.utils.Utils;

import org.apache.ibatis.session.SqlSession;

/**
 * Clase para gestionar los datos acerca de las alertas.
 * 
 */
public class AlertManager
{
    /**
     * Borrowed from the caller or opened here. Only close() closes it, and only when opened here,
     * so the caller that opened a borrowed session must close it.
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
    public AlertManager(SqlSession session)
    {
        // Passing a live session lets several managers share one session and its commits. Passing
        // null opens a fresh session from DataConnection.
        if (session != null) this.session = session;
        else this.session = this.opened = DataConnection.openSession();
    }

    /**
     * Inserta una alerta por el objeto de alerta pasado como parámetro.
     * 
     * @param alert Alerta con los datos necesarios para la inserción.
     * @throws Exception Otras excepciones por errores varios.
     */
    public String insert(Alert alert) throws Exception
    {
        // generate id
        alert.setId(new Utils().genUUID(session));

        // The id comes from Utils.genUUID on this same session, and it is set on the alert before
        // the insert so the row is stored with it.
        AlertMapper aMapper = this.session.getMapper(AlertMapper.class);
        aMapper.insert(alert);
        // Commits at once. On a shared session this also commits any earlier uncommitted work.
        this.session.commit();

        return alert.getId();
    }

    /**
     * Actualiza los datos de la alerta por el objeto pasado como parámetro.
     * 
     * @param alert Alerta con los datos necesarios para la actualización del registro.
     * @throws Exception Otras excepciones por errores varios.
     */
    public void update(Alert alert) throws Exception
    {
        AlertMapper aMapper = this.session.getMapper(AlertMapper.class);
        aMapper.update(alert);
        this.session.commit();
    }

    /**
     * Borra la alerta por el objeto pasado como parámetro.
     * 
     * @param alert Alerta con los datos para la eliminación del registro.
     */
    public void delete(Alert alert) throws Exception
    {
        AlertMapper aMapper = this.session.getMapper(AlertMapper.class);
        aMapper.delete(alert);
        this.session.commit();
    }

    /**
     * Expira las alertas para que no se puedan obtener.
     * 
     * @throws Exception Otras excepciones por errores varios.
     */
    public void expire() throws Exception
    {
        AlertMapper aMapper = this.session.getMapper(AlertMapper.class);
        aMapper.expire();
        this.session.commit();
    }

    /**
     * Obtiene todas las alertas.
     * 
     * @throws SQLException
     * @return Listado de todas las alertas.
     */
    public List<Alert> getAll() throws SQLException
    {
        AlertMapper aMapper = this.session.getMapper(AlertMapper.class);
        return aMapper.getAll();
    }

    /**
     * Obtiene las alertas por el identificador especificado.
     * 
     * @param id Identificador con el que se buscan los registros.
     * @throws SQLException Otras excepciones por errores varios.
     * @return Listado de las alertas que coinciden con el identificador.
     */
    public List<Alert> getById(String id) throws SQLException
    {
        AlertMapper aMapper = this.session.getMapper(AlertMapper.class);
        return aMapper.getById(id);
    }

    /**
     * Returns a task without running it. Each run opens its own session, expires alerts, and
     * closes the session in finally whether or not anything failed.
     */
    public Runnable sync()
    {
        Runnable run = new Runnable() {
            @Override
            public void run()
            {
                SqlSession session = DataConnection.openSession();
                try
                {
                    // If expiring fails, the failure itself is stored as an alert with priority 0
                    // and type 2, using the same session.
                    new AlertManager(session).expire();
                }
                catch (Exception e1)
                {
                    Alert alert = new Alert();
                    alert.setPriority(0);
                    alert.setType(2);
                    alert.setSummary("Error Desconocido");
                    // Arrays.toString gives the frames as "[frame1, frame2, ...]". The exception
                    // message is not included.
                    alert.setDescription("Error: " + Arrays.toString(e1.getStackTrace()));
                    try
                    {
                        new AlertManager(session).insert(alert);
                    }
                    catch (Exception e)
                    {
                        // A failure while storing the error alert is only printed. The task never
                        // throws.
                        e.printStackTrace();
                    }
                }
                finally
                {
                    session.close();
                }
            }
        };

        return run;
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
