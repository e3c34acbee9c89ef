package mx.com.tortazo.callcenter;

import java.util.List;

/**
 * MyBatis mapper for regional configurations. It never commits; ConfigManager commits after each
 * write.
 */
public interface ConfigMapper
{
    /**
     * Inserta una configuración regional por el objeto pasado como parámetro.
     * 
     * @param config Configuración con los datos necesarios para la inserción.
     */
    void insert(Config config);

    /**
     * Obtiene todas las configuraciones regionales lista.
     * 
     * @return <code>List<Config></code>.
     */
    List<Config> getAll();

    /**
     * Obtiene la información de una configuración regional por el identificador de dicha configuración regional.
     * 
     * @param id Identificador de la configuración regional.
     * @return Configuración regional con los datos almacenados en la Base de Datos.
     */
    Config getById(String id);

    /**
     * Actualiza los datos de la configuración regional por el objeto pasado como parámetro.
     * 
     * @param config Configuración con los datos necesarios para la actualización del registro.
     */
    void update(Config config);

    /**
     * Borra la configuración regional por el identificador pasado como parámetro.
     * 
     * @param id Identificador de la configuración a eliminar.
     */
    void delete(String id);

}
