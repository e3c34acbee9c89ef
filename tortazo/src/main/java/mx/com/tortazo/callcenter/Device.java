/*
 * Serializable holder for a device's id, extension, location, status, MAC address and Config.
 * getConfig fills the Config on first use: when only its id is set, it loads the full record
 * through ConfigManager on a session it opens and closes itself.
 */
package mx.com.tortazo.callcenter;

import java.io.Serializable;
import java.sql.SQLException;

import mx.com.tortazo.connection.DataConnection;

import org.apache.ibatis.session.SqlSession;

/**
 * Clase para guardar los datos acerca de un dispositivo utilizado para hacer o recibir llamadas.
 * 
 */
public class Device implements Serializable
{
    private static final long serialVersionUID = -8571808595922300505L;
    private String id;
    private int extension;
    private String location;
    private int status;
    private Config config;
    private String macaddr;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public int getExtension()
    {
        return extension;
    }

    public void setExtension(int extension)
    {
        this.extension = extension;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public Config getConfig()
    {
        // A Config with an id but no name counts as not loaded. If the load throws, the id-only
        // Config is kept. If the load returns null, config becomes null. A loaded Config whose
        // name is still null is fetched again on each call.
        if (config != null && config.getId() != null && config.getName() == null)
        {

            SqlSession session = DataConnection.openSession();
            try
            {
                this.config = new ConfigManager(session).load(this.config.getId());

            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // ConfigManager borrowed this session and never closes it, so it is closed here
                // whether the load succeeds or fails.
                session.close();
            }
        }

        return config;
    }

    public void setConfig(Config config)
    {
        this.config = config;
    }

	public String getMacaddr() {
		return macaddr;
	}

	public void setMacaddr(String macaddr) {
		this.macaddr = macaddr;
	}
}
