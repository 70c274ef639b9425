// Stand-in for the host platform's parameters of a form being shown: app, page id, configuration.
package kd.bos.form;

public class FormShowParameter {
    private String appId;
    private String pageId;
    private FormConfig formConfig;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setFormConfig(FormConfig formConfig) {
        this.formConfig = formConfig;
    }

    public FormConfig getFormConfig() {
        return formConfig;
    }
}
