/*
 * Holds one Call Center call record, built by the connection handlers on ringing, answer and drop,
 * and stored or updated through CallManager by its UCID.
 */
package mx.com.tortazo.callcenter;

import java.io.Serializable;
import java.util.Date;

import mx.com.tortazo.security.User;

/**
 * Clase para guardar los datos de una llamada del Call Center.
 * 
 */
public class CCCall implements Serializable
{
    private static final long serialVersionUID = 5081374913553281520L;
    private String id;
    /**
     * The switch UCID with the monitored extension appended, e.g. UCID X on device 4001 gives
     * X4001; every lookup uses this form.
     */
    private String UCID;
    private int device;
    /**
     * True with the calling number in phone when the event cause is 110, false with the called
     * number otherwise.
     */
    private boolean calltype;
    private String phone;
    /**
     * Set to 0 when ringing is recorded, and to -1 for an answer-time insert or a failed drop with
     * no record.
     */
    private int status;
    private User user;
    private int factura;
    private int customer;
    /**
     * Whole seconds from pickuptime to endtime, e.g. 95400 ms gives 95; -1 marks a failed call,
     * and only a record still at 0 gets its duration worked out on drop.
     */
    private int duration;
    /**
     * An Integer so it can stay null; drop handling sets 2 for failed calls and 3 for calls first
     * recorded at drop.
     */
    private Integer classification;
    private Date pickuptime;
    private Date endtime;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getUCID()
    {
        return UCID;
    }

    public void setUCID(String UCID)
    {
        this.UCID = UCID;
    }

    public int getDevice()
    {
        return device;
    }

    public void setDevice(int device)
    {
        this.device = device;
    }

    public boolean isCalltype()
    {
        return calltype;
    }

    public void setCalltype(boolean calltype)
    {
        this.calltype = calltype;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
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

    public int getDuration()
    {
        return duration;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public Integer getClassification()
    {
        return classification;
    }

    public void setClassification(Integer classification)
    {
        this.classification = classification;
    }

    public Date getPickuptime()
    {
        return pickuptime;
    }

    public void setPickuptime(Date pickuptime)
    {
        this.pickuptime = pickuptime;
    }

    public Date getEndtime()
    {
        return endtime;
    }

    public void setEndtime(Date endtime)
    {
        this.endtime = endtime;
    }
}
