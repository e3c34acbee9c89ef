package mx.com.tortazo.callcenter;

import java.sql.SQLException;
import java.util.List;

import mx.com.tortazo.connection.DataConnection;
import mx.com.tortazo.utils.Utils;

import org.apache.ibatis.session.SqlSession;

/**
 * Clase para gestionar los datos acerca de las configuraciones regionales de los dispositivos.
 * 
 */
public class ConfigManager
{
    /**
     * Borrowed from the caller or opened here. ConfigManager closes only one it opened, in close(),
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
    public ConfigManager(SqlSession session)
    {
        // A null argument opens a new session from DataConnection. A non-null one is reused, so
        // the caller keeps ownership of it.
        if (session != null) this.session = session;
        else this.session = this.opened = DataConnection.openSession();
    }

    /**
     * Inserta una configuración regional por el objeto pasado como parámetro.
     * 
     * @param config Configuración con los datos necesarios para la inserción.
     * @throws Exception Otras excepciones por errores varios.
     */
    public String insert(Config config) throws Exception
    {
        // generate id
        config.setId(new Utils().genUUID(this.session));

        // The id is generated on this same session before the insert, and the commit follows
        // immediately.
        ConfigMapper cMapper = this.session.getMapper(ConfigMapper.class);
        cMapper.insert(config);
        this.session.commit();

        return config.getId();
    }

    /**
     * Obtiene todas las configuraciones regionales lista.
     * 
     * @return <code>List<Config></code>.
     * @throws SQLException Otras excepciones por errores varios.
     */
    public List<Config> getAll() throws SQLException
    {
        ConfigMapper cMapper = this.session.getMapper(ConfigMapper.class);

        return cMapper.getAll();
    }

    /**
     * Obtiene la información de una configuración regional por el identificador de dicha configuración regional.
     * 
     * @param id Identificador de la configuración regional.
     * @return Configuración regional con los datos almacenados en la Base de Datos.
     * @throws SQLException Otras excepciones por errores varios.
     */
    public Config load(String id) throws SQLException
    {
        // Device.getConfig uses this to turn a Config that holds only an id into a fully loaded
        // one.
        ConfigMapper cMapper = this.session.getMapper(ConfigMapper.class);
        return cMapper.getById(id);
    }

    /**
     * Actualiza los datos de la configuración regional por el objeto pasado como parámetro.
     * 
     * @param config Configuración con los datos necesarios para la actualización del registro.
     * @throws SQLException Otras excepciones por errores varios.
     */
    public void save(Config config) throws SQLException
    {
        // Commits right away, along with anything pending on a shared session.
        ConfigMapper cMapper = this.session.getMapper(ConfigMapper.class);
        cMapper.update(config);
        this.session.commit();
    }

    /**
     * Borra la configuración regional por el identificador pasado como parámetro.
     * 
     * @param id Identificador de la configuración a eliminar.
     * @throws SQLException Otras excepciones por errores varios.
     */
    public void delete(String id) throws SQLException
    {
        // Deletes by id and commits in the same step.
        ConfigMapper cMapper = this.session.getMapper(ConfigMapper.class);
        cMapper.delete(id);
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
