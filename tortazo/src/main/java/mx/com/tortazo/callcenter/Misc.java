/*
 * Holds one named setting with its value as text, loaded by name; reasonable_time is parsed as the
 * dial pause in seconds and security_code ends the dial string.
 */
package mx.com.tortazo.callcenter;

import java.io.Serializable;

/**
 * Clase para guardar un misceláneo: una variable con su valor.
 * 
 */
public class Misc implements Serializable
{
    private static final long serialVersionUID = 7312961052830187245L;
    private String name;
    private String value;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
