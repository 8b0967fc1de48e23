/*
 * Mutable record describing one reported error together with the device data sent with it. Every
 * field is public, so callers can read or write it directly and skip the accessors, which only
 * copy values in and out.
 */
package pl.welvilor.smieciarka.entities;

public class ErrorsT {
    public String dev_id;
    public String serial;
    /**
     * version, id and wrong are boxed Integer values. They stay null until set, and unboxing one
     * of them before then throws NullPointerException.
     */
    public Integer version;
    public String kodsam;
    public Integer id;
    /**
     * time is kept as a String, and nothing here parses it or checks its format.
     */
    public String time;
    public Integer wrong;
    public String type;
    public String error;
    public String tag;
    public String function;

    public String getDeviceId(){
        return this.dev_id;
    }
    public String getSerial(){
        return this.serial;
    }
    public Integer getVersion(){
        return this.version;
    }
    public String getKodsam(){
        return this.kodsam;
    }
    public Integer getId(){
        return this.id;
    }
    public String getTime(){
        return this.time;
    }
    public Integer getWrong(){
        return this.wrong;
    }
    public String getType(){
        return this.type;
    }
    public String getError(){
        return this.error;
    }
    public String getTag(){
        return this.tag;
    }
    public String getFunction(){
        return this.function;
    }

    public void setDeviceId(String dev_id){
        this.dev_id = dev_id;
    }
    public void setSerial(String serial){
        this.serial = serial;
    }
    public void setVersion(Integer version){
        this.version = version;
    }
    /**
     * The setter is spelled setKodSam with a capital S while the getter is getKodsam, so code that
     * looks these accessors up by name must use each spelling as written.
     */
    public void setKodSam(String kodsam){
        this.kodsam = kodsam;
    }
    public void setId(Integer id){
        this.id = id;
    }
    public void setTime(String time){
        this.time = time;
    }
    public void setWrong(Integer wrong){
        this.wrong = wrong;
    }
    public void setType(String type){
        this.type = type;
    }
    public void setError(String error){
        this.error = error;
    }
    public void setTag(String tag){
        this.tag = tag;
    }
    public void setFunction(String function){
        this.function = function;
    }
}
