package mx.com.tortazo.callcenter;

import java.util.List;

/**
 * MyBatis mapper for calls. No method commits; CallManager decides when to commit.
 */
public interface CallMapper
{

    /**
     * Inserta la información de una llamada en la Base de Datos con los datos especificados en el parámetro.
     * 
     * @param call CCCall, Llamada que contiene los datos para insertar el registro.
     */
    void insert(CCCall call);

    /**
     * Actualiza la información de una llamada en la Base de Datos con los datos especificados en el parámetro.
     * 
     * @param call CCCall, Llamada que contiene los datos para actualizar el registro.
     */
    void update(CCCall call);

    /**
     * Se indica que una llamada ha terminado.
     * 
     * @param UCID String, UCID de la llamada para actualizar el registro.
     */
    void ended(String UCID);

    /**
     * Se indica que una llamada se ha colgado indicando su UCID.
     * 
     * @param UCID String, UCID de la llamada para actualizar el registro.
     */
    void hangup(String UCID);

    /**
     * Actualiza la duración de una llamada
     * 
     * @param call CCCall, Llamada que contiene los datos para actualizar la duración del registro.
     */
    void duration(CCCall call);

    /**
     * Obtiene la llamada cuyo id coincide con el especificado en el parámetro.
     * 
     * @param id String, id de la llamada que se busca.
     * @return CCCall, Llamada que corresponde al id especificado.
     */
    CCCall getById(String id);

    /**
     * Obtiene la llamada cuyo UCID coincide con el especificado en el parámetro.
     * 
     * @param UCID String, UCID de la llamada que se busca.
     * @return CCCall, Llamada que corresponde al UCID especificado.
     */
    CCCall getByUCID(String UCID);

    /**
     * Obtiene todas las llamadas entrantes.
     * 
     * @return List<CCCall>, Llamadas entrantes.
     */
    List<CCCall> getIncoming();

    /**
     * Same as getIncoming, limited to one location.
     */
    List<CCCall> getIncomingByLocation(int location);

    /**
     * Same as getOutgoing, limited to one location.
     */
    List<CCCall> getOutgoingByLocation(int location);

    /**
     * Obtiene todas las llamadas salientes.
     * 
     * @return List<CCCall>, Llamadas salientes .
     */
    List<CCCall> getOutgoing();

    /**
     * Obtiene todas las llamadas existentes en la Base de Datos.
     * 
     * @return List<CCCall>, Todas las llamadas.
     */
    List<CCCall> getAll();

    /**
     * Obtiene todas las llamadas correspondientes a un agente.
     * 
     * @return List<CCCall>, Llamadas.
     */
    List<CCCall> getByAgent(String id);

    /**
     * Same as getAll, limited to one location.
     */
    List<CCCall> getAllByLocation(int location);

    /**
     * Obtiene todas las llamadas correspondientes a un device.
     * 
     * @return List<CCCall>, Llamadas.
     */
    List<CCCall> getByDevice(String id);

    /**
     * Obtiene todas las llamadas correspondientes a un agente.
     * 
     * @return List<CCCall>, Llamadas.
     */
    List<CCCall> getByAgentAndStatus(CCCall data);

    /**
     * Clasifica a un cliente en base a su aprobación e informacion anterior.
     * 
     * @param call
     *            CCCall, Datos a modificar de la llamada.
     * @return int, Numero de filas afectadas.
     */
    int classify(CCCall call);

    /**
     * CallManager.isSuccessfull uses this only to test whether any call exists for the factura.
     */
    List<CCCall> getByBill(int factura);

    /**
     * Marks the call with this UCID as picked up. CallManager.updatePickup commits it.
     */
    void pickup(String UCID);

    /**
     * CallManager.updateC2D does not commit this update, so it persists only when the caller
     * commits.
     */
    void updateC2D(CCCall call);
}
