package mx.com.tortazo.callcenter;

import java.sql.SQLException;

import mx.com.tortazo.connection.AltMSSQLDataConnection;
import mx.com.tortazo.connection.DataConnection;
import mx.com.tortazo.connection.MSSQLDataConnection;
import mx.com.tortazo.dialer.Main;

import org.apache.ibatis.session.SqlSession;

/**
 * Reads and marks bills through BillMapper on a borrowed session, which this class never closes,
 * or one opened here, which close() closes. skipBillClassification and makeCall also open
 * sessions of their own.
 */
public class BillManager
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
    public BillManager(SqlSession session)
    {
        if (session != null) this.session = session;
        else this.session = this.opened = DataConnection.openSession();
    }

    public Bill getById(final int id) throws SQLException
    {
        BillMapper bMapper = this.session.getMapper(BillMapper.class);

        return bMapper.getById(id);
    }

    public Bill getByPhone(String phone) throws SQLException
    {
        BillMapper bMapper = this.session.getMapper(BillMapper.class);

        return bMapper.getByPhone(phone);
    }

    public Bill getNext(String rogaid) throws SQLException
    {
        BillMapper bMapper = this.session.getMapper(BillMapper.class);
        return bMapper.getNext(rogaid);
    }

    public Bill getBill(final Bill bill) throws SQLException
    {
        BillMapper bMapper = this.session.getMapper(BillMapper.class);
        return bMapper.getBill(bill);
    }

    public Bill guessBill(final Bill bill) throws SQLException
    {
        BillMapper bMapper = this.session.getMapper(BillMapper.class);
        return bMapper.guessBill(bill);
    }

    /**
     * Commits right after the skip, together with anything else pending on the shared session.
     */
    public void skipNumber(Bill data) throws SQLException
    {
        BillMapper bMapper = this.session.getMapper(BillMapper.class);

        bMapper.skipNumber(data);
        this.session.commit();
    }

    /**
     * The private skip helpers each commit as soon as their statement runs.
     */
    private void skipBillCustomer(int factura)
    {
        BillMapper bMapper = this.session.getMapper(BillMapper.class);

        bMapper.skipBillCustomer(factura);
        this.session.commit();
    }

    private void skipBillGroup(int factura, int customer)
    {
        BillMapper bMapper = this.session.getMapper(BillMapper.class);
        Bill bill = new Bill();
        bill.setFactura(factura);
        bill.setCustomer(customer);

        bMapper.skipBillGroup(bill);
        this.session.commit();
    }

    private Bill getCustomerNameByCustomer(int customer)
    {
        BillMapper bMapper = this.session.getMapper(BillMapper.class);

        return bMapper.getCustomerNameByCustomer(customer);
    }

    private Bill getCustomerName(int factura)
    {
        BillMapper bMapper = this.session.getMapper(BillMapper.class);

        return bMapper.getCustomerName(factura);
    }

    /**
     * Funcion para si se hizo una llamada con exito, se le coloca clasificacion. (ocupada, colgamos, ausencia) ... de
     * todo un grupo.
     * @throws SQLException 
     * */
    public void skipBillClassification(String UCID) throws SQLException
    {
        // Works in its own session, not this.session, and closes it in finally. Any exception is
        // printed, not thrown, despite the declared SQLException.
        SqlSession session = DataConnection.openSession();

        try
        {
            CCCall call = new CallManager(session).getByUCID(UCID);

            // Nothing is skipped for an unknown UCID, or when factura or customer is 0.
            if(call == null) return;
            if(call.getFactura() == 0 || call.getCustomer() == 0) return;

            Bill tmpBill = new Bill();
            tmpBill.setCustomer(call.getCustomer());
            tmpBill.setFactura(call.getFactura());
            tmpBill.setTelefono(call.getPhone());
            // The match is guessed from customer, factura and phone together.
            Bill bill =  new BillManager(session).guessBill(tmpBill);

            if (bill != null)
            {
                // When the group name contains "Cliente", the skip uses factura alone. Otherwise
                // it uses factura and customer.
                if (bill.getGrupo().contains("Cliente"))
                {
                    new BillManager(session).skipBillCustomer(call.getFactura());
                }
                else
                {
                    new BillManager(session).skipBillGroup(call.getFactura(), call.getCustomer());
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            session.close();
        }

    }

    /**
     * Toca base de datos y valida si llamada esta activa/vigente
     * @param bill recibe los datos necesarios para verificar el bill
     * @return true si es activa, false si no.
     * @throws SQLException
     *
     */
    public boolean makeCall(Bill bill) throws SQLException
    {
        // Left-pads the rogaid with spaces to 7 characters. For example, "1234" becomes "   1234".
        // Longer values stay unchanged.
        String gestor = bill.getUser().getRogaid();

        while (gestor.length() < 7) gestor = " " + gestor;
        System.out.println("Bill: " + bill.getFactura() + "/" + bill.getCustomer() + "/" + bill.getOrden() + "/" + bill.getTelefono());

        // The padded rogaid is written back into the caller's user object, so it stays padded
        // after this method returns.
        bill.getUser().setRogaid(gestor);
        boolean makeCall = false;
        int isActive = 1; //Por defecto es activa

        // In debug mode the call is always allowed and nothing is skipped. Padding and printing
        // have already happened by this point.
        if (Main.isDebugging()) return true;

        SqlSession mssession = null;
        // The global publicdb flag decides which MSSQL database is asked first.
        if (Main.isPublicdb()) mssession = AltMSSQLDataConnection.openSession();
        else mssession = MSSQLDataConnection.openSession();

        try
        {
            isActive = new StoredProcedureManager(mssession).isActive(bill);
        }
        catch (Exception e)
        {
            // Si falla la base actual se intenta con la alterna y se deja marcada como actual
            SqlSession altsession = null;
            // If the first database fails, the other one is asked. The global flag is flipped so
            // later calls start with the database that was used last.
            if (!Main.isPublicdb())
            {
                altsession = AltMSSQLDataConnection.openSession();
                Main.setPublicdb(true);
            }
            else
            {
                altsession = MSSQLDataConnection.openSession();
                Main.setPublicdb(false);
            }

            try
            {
                isActive = new StoredProcedureManager(altsession).isActive(bill);
            }
            catch (Exception ee)
            {
                ee.printStackTrace();
                // If both databases fail, isActive falls back to 1, so the number is dialed rather
                // than skipped.
                isActive = 1;
            }
            finally
            {
                altsession.close();
            }
        }
        finally
        {
            mssession.close();
        }

        // Only a result of exactly 0 skips the number, and the skip is committed. Every other
        // value allows the call.
        if (isActive == 0) //Si no es vigente mejor pasamos el numero pa' un lao
        {
            skipNumber(bill);
            makeCall = false;
        }
        else //Si es vigente se marca
        {
            makeCall = true;
        }

        return makeCall;
    }

    /**
     * Returns "" when no bill is found, when the name is empty, or when any exception occurs. A
     * null name also ends in "" through the catch.
     */
    public String getCustomerByBill(int factura)
    {
        try
        {
            Bill bill = new BillManager(session).getCustomerName(factura);
            if (bill == null) return "";
            if (bill.getNombre_cliente().isEmpty()) return "";
            return bill.getNombre_cliente();
        }
        catch (Exception e)
        {
        }
        return "";
    }

    /**
     * Same rules as getCustomerByBill, but the name is looked up by customer number.
     */
    public String getCustomerByCustomer(int customer)
    {
        try
        {
            Bill bill = new BillManager(session).getCustomerNameByCustomer(customer);
            if (bill == null) return "";
            if (bill.getNombre_cliente().isEmpty()) return "";

            return bill.getNombre_cliente();
        }
        catch (Exception e)
        {
        }
        return "";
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
