/*
 * Carries one bill from an agent's call queue. BillManager.getNext hands it to the automatic
 * dialer, which passes it into makeCall, and the ringing, answer and drop handlers then copy its
 * factura and customer onto the call record.
 */
package mx.com.tortazo.callcenter;

import java.io.Serializable;

import mx.com.tortazo.security.User;

/**
 * Clase para guardar los datos de un bill (factura) de la cola de llamadas de un gestor.
 * 
 */
public class Bill implements Serializable
{
    private static final long serialVersionUID = -2349181736150117713L;
    private int id;
    /**
     * Copied to the call record's factura, where 0 stands for a call with no bill.
     */
    private int factura;
    private int customer;
    private int orden;
    /**
     * When null at ringing, it takes the number recorded for the call; the automatic dial string
     * is 9, this phone, then the security code.
     */
    private String telefono;
    private String grupo;
    /**
     * A blank name is replaced by the grupo before it is shown in the agent's status text.
     */
    private String nombre_cliente;
    private User user;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getFactura()
    {
        return factura;
    }

    public void setFactura(int factura)
    {
        this.factura = factura;
    }

    public int getCustomer()
    {
        return customer;
    }

    public void setCustomer(int customer)
    {
        this.customer = customer;
    }

    public int getOrden()
    {
        return orden;
    }

    public void setOrden(int orden)
    {
        this.orden = orden;
    }

    public String getTelefono()
    {
        return telefono;
    }

    public void setTelefono(String telefono)
    {
        this.telefono = telefono;
    }

    public String getGrupo()
    {
        return grupo;
    }

    public void setGrupo(String grupo)
    {
        this.grupo = grupo;
    }

    public String getNombre_cliente()
    {
        return nombre_cliente;
    }

    public void setNombre_cliente(String nombre_cliente)
    {
        this.nombre_cliente = nombre_cliente;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }
}
