/*
 * Holds one program row as plain strings: an id, a name, a per-period value, a display-type id and
 * extra data. Values are stored as given, with no parsing or checks, and ProgramAdapter reads them
 * through the getters to fill list rows.
 */
package app.calvilor;

public class Program {
    private String programId,programName,periodValue,tipeId,additionalData;

    public String getAdditionalData(){ return additionalData;}
    public String getProgramId(){ return programId; }
    public String getTipeId(){ return tipeId; }
    public String getProgramName(){return programName; }
    public String getPeriodValue(){return periodValue;}

    public void setAdditionalData(String data){
        this.additionalData = data;
    }
    public void setProgramId(String programId_){
        this.programId = programId_;
    }
    public void setTipeId(String tipeId_){
        this.tipeId = tipeId_;
    }
    public void setProgramName(String programName_){
        this.programName = programName_;
    }
    public void setPeriodValue(String periodValue_){
        this.periodValue = periodValue_;
    }
}
