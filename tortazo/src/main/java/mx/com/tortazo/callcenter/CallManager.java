package mx.com.tortazo.callcenter;

import java.sql.SQLException;
import java.util.List;

import mx.com.tortazo.connection.DataConnection;
import mx.com.tortazo.security.User;
import mx.com.tortazo.utils.Utils;

import org.apache.ibatis.session.SqlSession;

/**
 * Call records on a borrowed session, which this class never closes, or one opened here, which
 * close() closes. Some writes commit at once and others leave the commit to the caller.
 */
public class CallManager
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
    public CallManager(SqlSession session)
    {
        if (session != null) this.session = session;
        else this.session = this.opened = DataConnection.openSession();
    }

    /**
     * Inserta en Base de Datos la información básica de una llamada.
     * 
     * @param call Objeto con los datos necesarios para la inserción de la llamada.
     * @throws Exception Otras excepciones por errores varios.
     */
    public String insert(CCCall call) throws Exception
    {
        // Unlike the other managers, insert, update and updateC2D do not commit. The caller must
        // commit on the session it passed in.
        call.setId(new Utils().genUUID(this.session));

        CallMapper cMapper = this.session.getMapper(CallMapper.class);
        cMapper.insert(call);

        return call.getId();
    }

    /**
     * Actualiza la información de una llamada con los datos de respuesta.
     * 
     * @param call Objeto con los datos necesarios para la actualización de la llamada.
     * @throws Exception Otras excepciones por errores varios.
     */
    public void update(CCCall call) throws Exception
    {
        CallMapper cMapper = this.session.getMapper(CallMapper.class);
        cMapper.update(call);
    }

    public void updateC2D(CCCall call) throws Exception
    {
        CallMapper cMapper = this.session.getMapper(CallMapper.class);
        cMapper.updateC2D(call);
    }

    /**
     * Actualiza la información de una llamada que ha terminado.
     * 
     * @param UCID Identificador de la llamada para la actualización del registro.
     * @throws Exception
     *             Otras excepciones por errores varios.
     */
    public void updateEnded(String UCID) throws Exception
    {
        CallMapper cMapper = this.session.getMapper(CallMapper.class);
        cMapper.ended(UCID);
        // ended, hangup, pickup, duration and classify each commit as soon as they run.
        this.session.commit();
    }

    /**
     * Actualiza el estado de una llamada indicando que se ha colgado.
     * 
     * @param UCID Identificador de la llamada para la actualización del registro.
     * @throws Exception Otras excepciones por errores varios.
     */
    public void updateHangup(String UCID) throws Exception
    {
        CallMapper cMapper = this.session.getMapper(CallMapper.class);
        cMapper.hangup(UCID);
        this.session.commit();
    }

    public void updatePickup(String UCID) throws Exception
    {
        CallMapper cMapper = this.session.getMapper(CallMapper.class);
        cMapper.pickup(UCID);
        this.session.commit();
    }

    /**
     * Actualiza la duración de una llamada con el especificado en el parámetro.
     * 
     * @param call Objeto con los datos necesarios para la actualización de la llamada.
     * @throws Exception Otras excepciones por errores varios.
     */
    public void updateDuration(CCCall call) throws Exception
    {
        CallMapper cMapper = this.session.getMapper(CallMapper.class);
        cMapper.duration(call);
        this.session.commit();
    }

    /**
     * Obtiene la llamada que coincide con el id especificado en el parámetro.
     * 
     * @param id String, id de la llamada que se está buscando.
     * @return CCCall, Llamada que coincide con el id especificado.
     */
    public CCCall getById(String id) throws SQLException
    {
        CallMapper cMapper = this.session.getMapper(CallMapper.class);

        return cMapper.getById(id);
    }

    /**
     * Obtiene la llamada que coincide con el UCID especificado en el parámetro.
     * 
     * @param UCID String, UCID de la llamada que se está buscando.
     * @return CCCall, Llamada que coincide con el UCID especificado.
     */
    public CCCall getByUCID(String UCID) throws SQLException
    {
        CallMapper cMapper = this.session.getMapper(CallMapper.class);

        return cMapper.getByUCID(UCID);
    }

    /**
     * Obtiene las llamadas entrantes registradas en el Call Center.
     * 
     * @return <code>List<CCCall></code>
     * @throws SQLException
     */
    public List<CCCall> getIncoming() throws SQLException
    {
        CallMapper cMapper = this.session.getMapper(CallMapper.class);

        return cMapper.getIncoming();
    }

    public List<CCCall> getIncomingByLocation(int location) throws SQLException
    {
        CallMapper cMapper = this.session.getMapper(CallMapper.class);

        return cMapper.getIncomingByLocation(location);
    }

    public List<CCCall> getOutgoingByLocation(int location) throws SQLException
    {
        CallMapper cMapper = this.session.getMapper(CallMapper.class);

        return cMapper.getOutgoingByLocation(location);
    }

    /**
     * Obtiene las llamadas salientes registradas en el Call Center.
     * 
     * @return <code>List<CCCall></code>
     * @throws SQLException
     */
    public List<CCCall> getOutgoing() throws SQLException
    {
        CallMapper cMapper = this.session.getMapper(CallMapper.class);

        return cMapper.getOutgoing();
    }

    /**
     * Obtiene todas las llamadas registradas en el Call Center.
     * 
     * @return <code>List<CCCall></code>
     * @throws SQLException
     */
    public List<CCCall> getAll() throws SQLException
    {
        CallMapper cMapper = this.session.getMapper(CallMapper.class);

        return cMapper.getAll();
    }

    public List<CCCall> getAllByLocation(int location) throws SQLException
    {
        CallMapper cMapper = this.session.getMapper(CallMapper.class);

        return cMapper.getAllByLocation(location);
    }

    /**
     * Obtiene todas las llamadas de un agente en especifico.
     * 
     * @param id String, id del agente que de las llamadas que se desean conseguir.
     * @return List<CCCall>, Lista de llamadas del agente especificado.
     */
    public List<CCCall> getByAgent(String id) throws SQLException
    {
        CallMapper cMapper = this.session.getMapper(CallMapper.class);

        return cMapper.getByAgent(id);
    }

    /**
     * Obtiene todas las llamadas de un device en especifico.
     * 
     * @param id String, id del device que de las llamadas que se desean conseguir.
     * @return List<CCCall>, Lista de llamadas del device especificado.
     */
    public List<CCCall> getByDevice(String id) throws SQLException
    {
        CallMapper cMapper = this.session.getMapper(CallMapper.class);

        return cMapper.getByDevice(id);
    }

    /**
     * Obtiene todas las llamadas del bill que se pasa como parametro.
     * 
     * @param factura int, factura de las llamadas que se desean conseguir.
     * @return List<CCCall>, Lista de llamadas de la factura especificado.
     */
    private List<CCCall> getByBill(int factura) throws SQLException
    {
        // Private. isSuccessfull reaches it through a new CallManager on a separate session.
        CallMapper cMapper = this.session.getMapper(CallMapper.class);

        return cMapper.getByBill(factura);
    }

    /**
     * Obtiene todas las llamadas de un agente en especifico.
     * 
     * @param id String, id del agente que de las llamadas que se desean conseguir.
     * @param type Tipo de llamada.
     * @return List<CCCall>, Lista de llamadas del agente especificado.
     */
    public List<CCCall> getByAgentAndStatus(String id, boolean type) throws SQLException
    {
        // The mapper takes a single object, so the agent id and call type are wrapped in a probe
        // CCCall carrying only those two fields.
        CCCall data = new CCCall();
        data.setCalltype(type);
        data.setUser(new User());
        data.getUser().setId(id);

        CallMapper cMapper = this.session.getMapper(CallMapper.class);

        return cMapper.getByAgentAndStatus(data);
    }

    /**
     * Actualiza la clasificación de una llamada.
     * 
     * @param call Objeto con los datos necesarios para la actualización de la llamada.
     * @throws Exception Otras excepciones por errores varios.
     */
    public void updateClassification(CCCall call) throws Exception
    {
        CallMapper cMapper = this.session.getMapper(CallMapper.class);
        cMapper.classify(call);
        // The row count returned by classify is discarded. Classifying a call that does not exist
        // raises no error.
        this.session.commit();
    }

    /**
     * Returns true when at least one call is recorded for the bill's factura. Returns false when
     * there are none or on an SQLException. Uses and closes its own session, not this.session.
     */
    public boolean isSuccessfull(Bill bill)
    {
        SqlSession session = DataConnection.openSession();

        try
        {
            List<CCCall> calls = new CallManager(session).getByBill(bill.getFactura());
            // The size is checked only for emptiness; the calls themselves are never read.
            if (calls.size() <= 0) return false;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            session.close();
        }

        return true;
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
