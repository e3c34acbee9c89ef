/*
 * Holds one system alert as a serializable bean of plain getters and setters. Device login fills
 * it with priority 0, the exception message as summary and the stack trace as description, then
 * passes it to AlertManager.insert.
 */
package mx.com.tortazo.alerts;

import java.io.Serializable;

/**
 * Clase para guardar los datos de una alerta del sistema.
 * 
 */
public class Alert implements Serializable
{
    private static final long serialVersionUID = 3319734811405823190L;
    private String id;
    private int priority;
    /**
     * Alerts built at login never set the type, so it keeps the int default 0.
     */
    private int type;
    private String summary;
    private String description;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
