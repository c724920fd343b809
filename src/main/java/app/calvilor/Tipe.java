/*
 * Holds one display-type row as strings for TipeAdapter, including its selection mode, enabled
 * flag and a JSON text of its slots. Getter names do not all match the fields behind them.
 */
package app.calvilor;

public class Tipe {
    private String tipeId,tipeName,sizeId,sizeName,slot,slotData,mode,enabled,pilihProgramManual;

    /**
     * Returns the value set through setSlot, not tipeId; the adapter passes it on as the slot
     * argument of the bind methods.
     */
    public String getTipeId(){
        return slot;
    }
    /**
     * Returns the id from setTipeId; the adapter compares it with 101 to choose which bind method
     * draws the row.
     */
    public String getTipeId2(){
        return tipeId;
    }
    public String getSizeId(){
        return sizeId;
    }
    public String getSizeName(){
        return sizeName;
    }
    public String getTipeName()
    {
        return tipeName;
    }
    public String getEnabled()
    {
        return enabled;
    }
    public String getSlotData()
    {
        return slotData;
    }
    public String getMode()
    {
        return mode;
    }

    public void setSlot(String slot_){
        this.slot = slot_;
    }

    public void setTipeId(String tipeId_){
        this.tipeId = tipeId_;
    }
    public void setSizeId(String sizeId_){
        this.sizeId = sizeId_;
    }
    public void setSizeName(String sizeName_){
        this.sizeName = sizeName_;
    }
    public void setTipeName(String tipeName_)
    {
        this.tipeName = tipeName_;
    }
    public void setEnabled(String enabled_)
    {
        this.enabled= enabled_;
    }
    public void setSlotData(String data_){
        this.slotData = data_;
    }
    public void setMode(String mode_){
        this.mode = mode_;
    }

    public void setPilihProgramManual(String pilihProgramManual_){
        this.pilihProgramManual = pilihProgramManual_;
    }

}
