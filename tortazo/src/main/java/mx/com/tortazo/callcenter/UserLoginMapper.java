package mx.com.tortazo.callcenter;

/**
 * MyBatis mapper for agent logins. Neither write commits here; UserLoginManager commits after each
 * one.
 */
public interface UserLoginMapper
{
    /**
     * Obtiene los datos de inicios de sesión por id de un agente.
     * 
     * @param id Identificador del agente del cual se desean recuperar sus inicios de sesión.
     * @return UserLogin con los datos obtenidos de la Base de Datos.
     */
    UserLogin getLogins(String id);

    /**
     * Inserta el registro de que un agente ha iniciado sesión, actualizando su hora de esta y su historial de
     * estadísticas.
     * 
     * @param id Identificador del agente que ha iniciado sesión.
     */
    void insert(String id);

    /**
     * Actualiza el registro de que un agente ha terminado la sesión, registrando su hora de finalización y actualizando
     * su historial de estadísticas.
     * 
     * @param id Identificador del agente que ha terminado sesión de su estación de trabajo.
     */
    void update(String id);

}
