package mx.com.tortazo.callcenter;

import java.util.List;

/**
 * Clase en donde se realizan las operaciones en la Base de Datos para los dispositivos.
 * 
 */
public interface DeviceMapper
{
    /**
     * Inserta un dispositivo en la Base de Datos con los datos especificados.
     * 
     * @param device Dispositivo a guardar.
     */
    public void insert(Device device);

    /**
     * Obtiene el dispositivo con el id especificado.
     * 
     * @param id Identificador del dispositivo a obtener.
     * @return Device, El dispositivo obtenido.
     */
    public Device getById(String id);

    /**
     * Obtiene todos los dispositivos existentes.
     * 
     * @return <code>List<Device></code>, Todos los dispositivos.
     */
    public List<Device> getAll();

    /**
     * Regresa todos los telefonos a estado de 'Activo', para que lo vuelvan a tomar.
     * */
    void reset();

    /**
     * Pasa un agente a estado de 'Monitor'.
     * */
    void monitor(final int device);

    /**
     * Pasa un agente a estado de 'Prendido' u 'Apagado'.
     * */
    void changeStatus(Device device);

    /**
     * Actualiza la información de un dispositivo registrado en la Base de Datos.
     * 
     * @param device Dispositivo con la información a actualizar.
     */
    public void update(Device device);

    /**
     * Borra un dispositivo en la Base de Datos por su identificador.
     * 
     * @param id Identificador del dispositivo a borrar.
     */
    public void delete(String id);

    /**
     * Libera un dispositivo que tenga asociado un agente.
     * 
     * @param id Dispositivo a liberar.
     */
    public void release(int id);

    /**
     * Obtiene un {@link Device} basandose en la extension proporcionada.
     * 
     * @param extension int, La extension a buscar en la base de datos.
     * @return Device, El {@link Device} obtenido.
     */
    public Device getByExtension(int extension);

    /**
     * Obtiene un {@link Device} basandose en la direccion MAC proporcionada.
     * 
     * @param macaddr String, La direccion MAC a buscar en la base de datos.
     * @return Device, El {@link Device} obtenido.
     */
    public Device getByMacAddr(String macaddr);

}
