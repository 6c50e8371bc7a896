/*
 * Mutable bean pairing a WSParamDetaPK key with two String values, desParam and valParam, built
 * either empty or with all three at once.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

public class T7792ParamDeta
{
    private WSParamDetaPK t7792paramdetaPK;
    private String desParam;
    private String valParam;

    /**
     * Stores the three arguments as given, without checks or copies, so the key object stays
     * shared with the caller.
     */
    public T7792ParamDeta(WSParamDetaPK t7792paramdetaPK, String desParam, String valParam)
    {
        this.t7792paramdetaPK = t7792paramdetaPK;
        this.desParam = desParam;
        this.valParam = valParam;
    }

    public T7792ParamDeta()
    {
    }

    public WSParamDetaPK getT7792paramdetaPK()
    {
        return t7792paramdetaPK;
    }

    public void setT7792paramdetaPK(WSParamDetaPK t7792paramdetaPK)
    {
        this.t7792paramdetaPK = t7792paramdetaPK;
    }

    public String getDesParam()
    {
        return desParam;
    }

    public void setDesParam(String desParam)
    {
        this.desParam = desParam;
    }

    public String getValParam()
    {
        return valParam;
    }

    public void setValParam(String valParam)
    {
        this.valParam = valParam;
    }
}
