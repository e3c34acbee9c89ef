package mx.com.tortazo.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.NetworkInterface;
import java.util.Collections;

import org.apache.ibatis.session.SqlSession;

/**
 * Utilerías comunes: identificadores, dirección MAC de la PC y trazas de errores.
 * 
 */
public class Utils
{
    /**
     * Genera un identificador nuevo en la Base de Datos, en la misma sesión que lo usará.
     * 
     * @param session Sesión de Base de Datos.
     * @return El identificador generado.
     */
    public String genUUID(SqlSession session)
    {
        UtilsMapper uMapper = session.getMapper(UtilsMapper.class);
        return uMapper.genUUID();
    }

    /**
     * Obtiene la dirección MAC de esta PC: la de la primera interfaz que no es loopback y que
     * tiene una, como "02-FC-00-00-00-01". Nulo si no hay ninguna.
     */
    public static String getMacAddress()
    {
        try
        {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                byte[] mac = ni.getHardwareAddress();
                if (ni.isLoopback() || mac == null || mac.length == 0) continue;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mac.length; i++)
                {
                    sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                }
                return sb.toString();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Regresa la traza completa de una excepción como texto.
     */
    public static String stackTraceString(Throwable t)
    {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }
}
