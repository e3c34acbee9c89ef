package mx.com.tortazo.alerts;

import java.util.List;

/**
 * MyBatis mapper. Each method runs the statement with the matching name in the same session. None
 * of them commit; AlertManager commits after every write.
 */
public interface AlertMapper
{

    /**
     * Inserta una alerta por el objeto pasado como parámetro.
     * 
     * @param alert Alerta con la información necesaria para la inserción de la alerta.
     */
    public void insert(Alert alert);

    /**
     * Actualiza la alerta por el objeto pasado como parámetro.
     * 
     * @param alert Alerta con la información necesaria para la actualización de la alerta.
     */
    public void update(Alert alert);

    /**
     * Borra la alerta por el objeto pasado como parámetro.
     * 
     * @param alert Alerta con la información necesaria para la eliminación de la alerta.
     */
    public void delete(Alert alert);

    /**
     * Expira las alertas para que no se puedan obtener.
     */
    public void expire();

    /**
     * Obtiene todas las alertas.
     */
    public List<Alert> getAll();

    /**
     * Obtiene las alertas registradas por el identificador especificado.
     * 
     * @param id Identificador con el que se buscan las alertas.
     * @return Listado de las alertas encontradas.
     */
    public List<Alert> getById(String id);

}
