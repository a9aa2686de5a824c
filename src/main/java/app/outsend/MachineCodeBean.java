/*
 * Holds one machine-code record from the list reply, plus a checked flag the adapter uses for
 * batch-delete selection. Getters return an empty string in place of null, so views and requests
 * never receive null from them.
 */
package app.outsend;

import java.io.Serializable;

/**
 * FileName: MachineCodeBean <br>
 */

public class MachineCodeBean implements Serializable{
    private String recordId;
    private String uuid;
    private String customer;
    private String machineCode;
    private String remark;
    /**
     * Starts false and is changed only through setChecked.
     */
    private boolean checked;//是否选中删除

    public MachineCodeBean(String recordId,String uuid,String customer,String machineCode,String remark){
        this.recordId = recordId;
        this.uuid = uuid;
        this.customer = customer;
        this.machineCode = machineCode;
        this.remark = remark;
    }

    public String getRecordId(){
        if (this.recordId==null)
            return "";
        if (this.recordId.isEmpty())
            return "";
        return this.recordId;
    }

    public String getMachineCode(){
        if (this.machineCode==null)
            return "";
        if (this.machineCode.isEmpty())
            return "";
        return this.machineCode;
    }
    public String getCustomer(){
        if (this.customer==null)
            return "";
        if (this.customer.isEmpty())
            return "";
        return this.customer;
    }
    public String getUuid(){
        if (this.uuid==null)
            return "";
        if (this.uuid.isEmpty())
            return "";
        return this.uuid;
    }


    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }


    @Override
    public String toString() {
        // Always returns the same text, so logs never show field values.
        return "MachineCodeBean{}";
    }
}
