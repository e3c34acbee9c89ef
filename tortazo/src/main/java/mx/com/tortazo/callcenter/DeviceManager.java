package mx.com.tortazo.callcenter;

import java.sql.SQLException;
import java.util.List;

import mx.com.tortazo.connection.DataConnection;
import mx.com.tortazo.utils.Utils;

import org.apache.ibatis.session.SqlSession;

/**
 * Clase para gestionar los datos acerca de los teléfonos de los agentes.
 * 
 */
public class DeviceManager
{
    /**
     * Borrowed from the caller or opened here. DeviceManager closes only one it opened, in close(),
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
    public DeviceManager(SqlSession session)
    {
        if (session != null) this.session = session;
        else this.session = this.opened = DataConnection.openSession();
    }

    /**
     * Inserta un dispositivo por el objeto pasado como parámetro.
     * 
     * @param device Dispositivo con los datos necesarios para la inserción.
     * @throws Exception Otras excepciones por errores varios.
     */
    public String insert(Device device) throws Exception
    {
        // generate id
        device.setId(new Utils().genUUID(this.session));

        // The id is generated on this same session before the insert, then the insert is
        // committed.
        DeviceMapper dMapper = this.session.getMapper(DeviceMapper.class);
        dMapper.insert(device);
        this.session.commit();

        return device.getId();
    }

    /**
     * Obtiene toda la información de un dispositivo por el identificador del dispositivo.
     * 
     * @param id Identificador del dispositivo.
     * @throws SQLException Otras excepciones por errores varios.
     * @return Dispositivo con los datos almacenados en la Base de Datos.
     */
    public Device get(String id) throws SQLException
    {
        // The id is the UUID string that insert generates, as delete takes it.
        DeviceMapper dMapper = this.session.getMapper(DeviceMapper.class);
        return dMapper.getById(id);
    }

    /**
     * Obtiene todos los dispositivos registrados.
     * 
     * @throws SQLException Otras excepciones por errores varios.
     * @return Listado completo de todos los dispositivos.
     */
    public List<Device> getAll() throws SQLException
    {
        DeviceMapper dMapper = this.session.getMapper(DeviceMapper.class);
        return dMapper.getAll();
    }

    /**
     * Regresa todos los telefonos a estado de 'Activo', para que lo vuelvan a tomar.
     * */
    public void reset() throws SQLException
    {
        // Affects every device, not just one, and commits immediately.
        DeviceMapper dMapper = this.session.getMapper(DeviceMapper.class);
        dMapper.reset();
        this.session.commit();
    }

    /**
     * Pasa un agente a estado de 'Monitor'.
     * */
    public void monitor(int device) throws SQLException
    {
        DeviceMapper dMapper = this.session.getMapper(DeviceMapper.class);
        // The argument is a device number, and the change is committed at once.
        dMapper.monitor(device);
        this.session.commit();
    }

    /**
     * Pasa un agente a estado de 'Prendido' u 'Apagado'.
     * 
     * @param device Dispositivo con el nuevo estado.
     * @throws SQLException Otras excepciones por errores varios.
     */
    public void changeStatus(Device device) throws SQLException
    {
        DeviceMapper dMapper = this.session.getMapper(DeviceMapper.class);
        // The new status is read from the given Device, then committed.
        dMapper.changeStatus(device);
        this.session.commit();
    }

    /**
     * Actualiza los datos del dispositivo por el objeto pasado como parámetro.
     * 
     * @param device Dispositivo con los datos necesarios para la actualización del registro.
     * @throws SQLException Otras excepciones por errores varios.
     */
    public void update(Device device) throws SQLException
    {
        DeviceMapper dMapper = this.session.getMapper(DeviceMapper.class);
        dMapper.update(device);
        this.session.commit();
    }

    /**
     * Borra el dispositivo por el identificador pasado como parámetro.
     * 
     * @param id Identificador del dispositivo a eliminar.
     * @throws SQLException Otras excepciones por errores varios.
     */
    public void delete(String id) throws SQLException
    {
        DeviceMapper dMapper = this.session.getMapper(DeviceMapper.class);
        dMapper.delete(id);
        this.session.commit();
    }

    /**
     * Libera el dispositivo especificado.
     * 
     * @param device Dispositivo a liberar.
     * @throws SQLException Otras excepciones por errores varios.
     */
    public void release(int device) throws SQLException
    {
        DeviceMapper dMapper = this.session.getMapper(DeviceMapper.class);
        // Frees the device from its associated agent and commits.
        dMapper.release(device);
        this.session.commit();
    }

    /**
     * Obtiene el device que coincide con la extension proporcionada.
     * 
     * @param device int, La extension que se desea encontrar en la base de datos.
     * @throws SQLException Otras excepciones por errores varios.
     * @return Device, Device que coincide con la extension.
     */
    public Device getByExtension(int device) throws SQLException
    {
        // The parameter named device holds an extension number.
        DeviceMapper dMapper = this.session.getMapper(DeviceMapper.class);
        return dMapper.getByExtension(device);
    }

    /**
     * Obtiene el device que coincide con la direccion MAC de la maquina.
     * 
     * @throws SQLException Otras excepciones por errores varios.
     * @return Device, Device que coincide con la direccion MAC.
     */
	public Device getByMacAddr() throws SQLException {
		DeviceMapper dMapper = this.session.getMapper(DeviceMapper.class);
		// Looks up the device registered for the MAC address of the machine running this code, so
		// the result depends on the host.
		Device dev = dMapper.getByMacAddr(Utils.getMacAddress());
		System.out.println("Obtener device");
		return dev;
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
