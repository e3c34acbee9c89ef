/*
 * Mapper for isActive; BillManager treats a result of 0 as inactive.
 */
package mx.com.tortazo.callcenter;

public interface StoredProcedureMapper
{
    int isActive(Bill bill);
}
