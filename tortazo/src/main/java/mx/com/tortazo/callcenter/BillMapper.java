package mx.com.tortazo.callcenter;

/**
 * MyBatis mapper for bills. The skip statements only run here; BillManager commits after each one.
 */
public interface BillMapper
{
    /**
     * Obtiene el {@link Bill} que coincide con el id especificado en el parámetro.
     * 
     * @param id
     *            int, Identificador del {@link Bill} que se busca.
     * @return {@link Bill}, El {@link Bill} con el id especificado.
     */
    Bill getById(final int id);

    /**
     * Obtiene el {@link Bill} que coincide con el telefono especificado en el parámetro.
     * 
     * @param phone
     *            String, numero de telefono que se busca.
     * @return {@link Bill}, El {@link Bill} con el telefono especificado.
     */
    Bill getByPhone(final String phone);

    /**
     * Obtiene el siguiente {@link Bill} a marcar del gestor especificado.
     * 
     * @param rogaid
     *            String, ROGAID del gestor para obtener su siguiente {@link Bill}.
     * @return {@link Bill}, El siguiente {@link Bill} a marcar.
     */
    Bill getNext(final String rogaid);

    /**
     * Looks up a bill using the fields of the given Bill as parameters.
     */
    Bill getBill(Bill bill);

    /**
     * Obtiene el {@link Bill} que coincide con el {@link Bill} especificado en el parámetro.
     * 
     * @param bill {@link Bill}, Datos con los que se busca el registro.
     * @return {@link Bill}, El {@link Bill} encontrado.
     */
    Bill guessBill(final Bill bill);

    /**
     * Marks the bill's number as skipped. BillManager.makeCall calls it only when the activity
     * check returns 0.
     */
    void skipNumber(Bill data);

    void skipBillCustomer(int factura);

    void skipBillGroup(Bill bill);

    Bill getCustomerNameByCustomer(int customer);

    Bill getCustomerName(int factura);

}
