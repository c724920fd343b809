/*
 * Carries one slot record as plain strings, filled through its setters. Getters exist only for the
 * slot id, slot name, slot data and program id, and SlotAdapter reads those four to draw a row.
 */
package app.calvilor;

public class Slot {
    private String slotId,periodValue,slotData, slotName, programId, tipeId, sizeId;

    public String getSlotId(){ return slotId; }
    public String getProgramId(){return programId; }
    public String getSlotData(){ return slotData; }
    public String getSlotName(){return slotName; }

    public void setSlotId(String slotId_){
        this.slotId = slotId_;
    }
    public void setProgramId(String programId_){
        this.programId = programId_;
    }
    public void setSlotData(String slotData_){
        this.slotData = slotData_;
    }
    public void setSizeId(String sizeId_){
        this.sizeId = sizeId_;
    }
    public void setTipeId(String tipeId_){
        this.tipeId = tipeId_;
    }
    public void setPeriodValue(String periodValue_){
        this.periodValue = periodValue_;
    }
    public void setSlotName(String slotName_){
        this.slotName = slotName_;
    }

}
