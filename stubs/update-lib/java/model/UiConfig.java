/*
 * Stand-in for the app-update library, which no registry here serves (see README): how the update
 * dialog looks. Only the custom layout is supported.
 */
package model;

public class UiConfig {

    private int customLayoutId;
    private String cancelBtnText = "";
    private String updateBtnText = "";

    /** Only "CUSTOM" is supported: the dialog always uses the custom layout. */
    public void setUiType(String uiType) {
    }

    public void setCustomLayoutId(int customLayoutId) {
        this.customLayoutId = customLayoutId;
    }

    public void setCancelBtnText(String cancelBtnText) {
        this.cancelBtnText = cancelBtnText;
    }

    public void setUpdateBtnText(String updateBtnText) {
        this.updateBtnText = updateBtnText;
    }

    public int getCustomLayoutId() {
        return customLayoutId;
    }

    public String getCancelBtnText() {
        return cancelBtnText;
    }

    public String getUpdateBtnText() {
        return updateBtnText;
    }
}
