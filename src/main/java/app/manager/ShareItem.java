/*
 * Wraps a ShareSubBean with a public title copied from its name at construction; a null bean
 * throws NullPointerException.
 */
package app.manager;

import com.jalbero.mobileplatform.aloneApproval.common.ShareSubBean;

public class ShareItem {




    public ShareItem(ShareSubBean bean) {

        this.bean=bean;
        this.title=bean.getName();
    }

    /**
     * 标题
     */
    public String title;
    /**
     * 内容详情
     */
    public ShareSubBean bean;


    public ShareSubBean getBean() {
        return bean;
    }
}
