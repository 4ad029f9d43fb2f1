/*
 * Callback that receives the selected inner and external email items as two separate lists.
 */
package com.ralbelio.cloudoa.fragments.email;

import com.ralbelio.cloudoa.data.email.EmailExternalItemBean;
import com.ralbelio.cloudoa.data.email.EmailInnerItemBean;

import java.util.List;

interface NoticeSelectedListCallBack
{
    void noticeSelectedListInner(List<EmailInnerItemBean> selectedList);
    void noticeSelectedListExternal(List<EmailExternalItemBean> selectedList);

}
