package mx.com.tortazo.callcenter;

import java.sql.SQLException;

import mx.com.tortazo.connection.DataConnection;

import org.apache.ibatis.session.SqlSession;

public class UserLoginManager
{
    /**
     * Borrowed from the caller or opened here. UserLoginManager closes only one it opened, in close(),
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
    public UserLoginManager(SqlSession session)
    {
        // A null argument opens a new session from DataConnection. Otherwise the caller's session
        // is shared and stays owned by the caller.
        if (session != null) this.session = session;
        else this.session = this.opened = DataConnection.openSession();
    }

    /**
     * Obtiene los datos de inicios de sesión por id de un agente.
     * 
     * @param id Identificador del agente del cual se desean recuperar sus inicios de sesión.
     * @return UserLogin con los datos obtenidos de la Base de Datos.
     * @throws SQLException Otras excepciones por errores varios.
     */
    public UserLogin getLogins(String id) throws SQLException
    {
        // Returns a single UserLogin for the agent id, with no commit since it only reads.
        UserLoginMapper ulMapper = this.session.getMapper(UserLoginMapper.class);
        return ulMapper.getLogins(id);
    }

    /**
     * Inserta el registro de que un agente ha iniciado sesión, actualizando su hora de esta y su historial de
     * estadísticas.
     * 
     * @param id Identificador del agente que ha iniciado sesión.
     * @throws Exception Otras excepciones por errores varios.
     */
    public void insert(String id) throws Exception
    {
        UserLoginMapper ulMapper = this.session.getMapper(UserLoginMapper.class);
        // Records the login and commits at once, including any other pending work on a shared
        // session.
        ulMapper.insert(id);
        this.session.commit();
    }

    /**
     * Actualiza el registro de que un agente ha terminado la sesión, registrando su hora de finalización y actualizando
     * su historial de estadísticas.
     * 
     * @param id Identificador del agente que ha terminado sesión de su estación de trabajo.
     * @throws SQLException Otras excepciones por errores varios.
     */
    public void update(String id) throws SQLException
    {
        UserLoginMapper ulMapper = this.session.getMapper(UserLoginMapper.class);
        // Records the end of the session and commits immediately.
        ulMapper.update(id);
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
