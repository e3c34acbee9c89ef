package mx.com.tortazo.callcenter;

import java.io.Serializable;

/**
 * Clase para guardar los datos de los inicios de sesión de un agente.
 * 
 */
public class UserLogin implements Serializable
{
    private static final long serialVersionUID = -6212946373870462518L;
    private int count;

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }
}
