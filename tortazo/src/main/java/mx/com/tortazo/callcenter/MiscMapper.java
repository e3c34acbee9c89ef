package mx.com.tortazo.callcenter;

/**
 * MyBatis mapper for named miscellaneous values. update returns the affected-row count.
 */
public interface MiscMapper
{
    /**
     * Obtiene todos los datos del misceláneo especificado.
     * 
     * @param name Nombre de la variable en el misceláneo.
     * @return El valor de la variable especificada como objeto.
     */
    Misc getByName(String name);

    /**
     * Actualiza los datos de un misceláneo especificado.
     * 
     * @param misc Datos necesarios para la actualización de la información del misceláneo.
     * @return Filas afectadas por la actualización.
     */
    int update(Misc misc);
}
