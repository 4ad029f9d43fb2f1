/*
 * Holds the server's endpoint URLs as public static mutable fields grouped by feature, next to
 * fixed constants that do not depend on the host. The static block first fills sParticularContacts
 * and then calls resetUrl with the empty sHost. Callers read the fields at request time, so a
 * later resetUrl is seen by code that reads them afresh, while a string copied out earlier keeps
 * the previous host. The permission uris, the mail operation values and the peer table never
 * change across resets.
 */
package com.ralbelio.cloudoa.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's endpoints. Every URL constant is the current host plus its path; resetUrl(host)
 * sets the host (with its trailing slash, e.g. "http://127.0.0.1:8089/") and recomputes them all.
 * Until a server is picked the host is empty. The path table is also written down in
 * stubs/oa-server/README.md.
 */
public class Comments {

    /**
     * This must be declared, and so initialized, before the static block below, because Java runs
     * static initializers in text order. Otherwise resetUrl(sHost) would receive null and build
     * URLs such as "nullbase/authoriza/permission/check.htm".
     */
    private static String sHost = "";

    // ---- bootstrap ----
    public static String COMMON_PERMISSION_URL;
    /**
     * GROUP_RELATION and YTX_LOGIN_SUCCESS resolve under oa/chatgroup/, the same folder as the IM
     * group fields further down.
     */
    public static String GROUP_RELATION;
    public static String YTX_LOGIN_SUCCESS;

    // ---- login / account / device binding ----
    public static String ADD_DEVICE_CODE;
    /**
     * The device fields ADD_DEVICE_CODE, ADD_DEVICE_ID, CHECK_DEVICE_ID and UPDATE_DEVICE_TOKEN
     * all resolve under base/authoriza/device/, to sendCode, bind, check and pushToken.
     */
    public static String ADD_DEVICE_ID;
    public static String CHECK_DEVICE_ID;
    public static String GET_TIME_STAMP_URL;
    /**
     * Resolves under base/authoriza/loginExt/; only GET_TIME_STAMP_URL uses the
     * base/authoriza/login/ folder.
     */
    public static String LOGIN_URL;
    public static String REGISTER_CREATE_INTERPRISE;
    public static String REGISTER_CREATE_USER;
    public static String RESETPWD_URL;
    public static String SMS_RESETPWD;
    /**
     * This is the registration code path, sms/registerCode.htm; the password reset code has its
     * own field, SMS_RESETPWD.
     */
    public static String SMS_URL;
    public static String UPDATE_DEVICE_TOKEN;

    // ---- IM groups ----
    public static String DISBAND_GROUP;
    public static String GROUP_USER;
    public static String QUIT_GROUP;
    public static String UPDATE_GROUP_INFO;

    // ---- contacts ----
    public static String CONTACT_AND_DEPT_DATA;
    public static String CONTACT_DATA;
    public static String CONTACT_DEPARTMENT;
    public static String CONTACT_DETAIL;
    public static String GETDEPTUSERLIST;
    public static String MANAGE_PERSON_URL;
    /**
     * Listed with contacts but resolves under oa/document/ to csPeople.htm;
     * MY_DOCUMENT_CSPEOPLE_CHECK in the documents group is a different path, csPeopleCheck.htm.
     */
    public static String MY_DOCUMENT_CSPEOPLE;

    // ---- approvals ----
    public static String APPROVAL_ARCH;
    public static String APPROVAL_CALLBACK;
    public static String APPROVAL_CC_USER_LIST;
    public static String APPROVAL_CUSTOM_USER;
    public static String APPROVAL_DELETE;
    public static String APPROVAL_DETAILS_2;
    public static String APPROVAL_DETAIL_URL;
    public static String APPROVAL_DROP_LIST_URL;
    public static String APPROVAL_END_PROCESS;
    public static String APPROVAL_GET_SINGER_IMG;
    public static String APPROVAL_HANG_UP;
    public static String APPROVAL_NOTIFY_DEAL;
    public static String APPROVAL_PROCESS_COMMON_DETAILS_URL;
    public static String APPROVAL_TODO_CHECK;
    public static String APPROVAL_TODO_COUNT;
    public static String APPROVAL_TODO_DETAILS;
    public static String APPROVAL_TODO_MYSELF;
    public static String APPROVAL_TODO_WAIT;
    public static String APPROVAL_TRANSFER;
    public static String FASTERCOMMIT;
    public static String FASTEREND;
    public static String GETPROCESSABSTRACTLIST;
    public static String GET_MOBILE_PROCESS_PAGE;
    /**
     * QUERYBYPAGE and QUERYCONTACTS resolve under oa/payee/, not oa/approval/, although they are
     * grouped here.
     */
    public static String QUERYBYPAGE;
    public static String QUERYCCTOMEPAGE;
    public static String QUERYCONTACTS;
    public static String QUERYGROUPSANDPROCESS;
    public static String QUERYPROCESSCOPYPERSON;
    public static String QUERY_PROCESS_APPROVERS_INFO;
    public static String SAVE_PROCESS_DATA;

    // ---- signature ----
    public static String GETSIGNATUREBYUSER;
    /**
     * All three signature fields resolve under oa/signature/, to byUser, byVerifyType and save.
     */
    public static String GETUSERSIGNATUREBYVERIFYTYPE;
    public static String SAVESIGNATUREIMG;

    // ---- documents ----
    public static String GETDOCUMENTPOSTHANDLE;
    public static String GETDOCUMENTRECEHANDLE;
    public static String GETDOCWAITCOUNT;
    public static String MY_DOCUMENT_CHECK_OFF_SEAL;
    public static String MY_DOCUMENT_CHECK_TEMPLATE;
    public static String MY_DOCUMENT_CSPEOPLE_CHECK;
    public static String MY_DOCUMENT_FILE;
    public static String MY_DOCUMENT_LIST;
    public static String MY_DOCUMENT_LIST_CLOSE;
    public static String MY_DOCUMENT_LIST_FILE;
    public static String MY_DOCUMENT_MERGEDOC;
    /**
     * MY_DOCUMENT_N_CHECK resolves to oa/document/disagree.htm and MY_DOCUMENT_Y_CHECK to
     * oa/document/agree.htm.
     */
    public static String MY_DOCUMENT_N_CHECK;
    public static String MY_DOCUMENT_Y_CHECK;
    public static String MY_DOCUMENT_ZCDEPT_CHECK;
    /**
     * Grouped with documents, and it resolves to oa/document/conditionApprover.htm.
     */
    public static String QUERYCONDITIONAPPROVER;

    // ---- email ----
    public static String CHECK_EMAIL_REPEAT_URL;
    public static String CHECK_EMAIL_SAVE_URL;
    public static String DELETE_EMAIL_BATCH_URL;
    public static String DELETE_EMAIL_URL;
    public static String EMAIL_DOWNLOAD_URL;
    public static String EMAIL_EXTERNAL_TREE;
    public static String EMAIL_INNER_TREE;
    public static String GET_EMAIL_DETAIL_URL;
    public static String GET_EMAIL_DRAFTBOX_URL;
    public static String GET_EMAIL_INBOX_URL;
    public static String GET_EMAIL_SENDBOX_URL;
    /**
     * Resolves to oa/email/public.htm. Requests to it choose their operation through a "method"
     * parameter, as EmailSignatureHelper does with getSignature.
     */
    public static String PUBLIC_URL;
    public static String UPLOAD_EMAI_URL;

    // ---- attendance / punch / face ----
    public static String ATTENDANCE_PAGE_TAB;
    /**
     * FACE_COMPARE and the punch fields resolve under quarter/ rather than oa/, like
     * ATTENDANCE_PAGE_TAB and the ATTENDANCE_PERSONAL page.
     */
    public static String FACE_COMPARE;
    public static String SIGN_ON_HISTORY_URL;
    public static String SIGN_ON_REQUEST_NEW_URL;
    public static String SIGN_ON_USER_INFO_URL;

    // ---- meetings ----
    public static String APPROVAL_MEETING_PATH;
    public static String APPROVAL_OPERATION_PATH;
    /**
     * Sits with the meetings but resolves under oa/calendar/ to createInfo.htm, the folder of the
     * calendar event fields.
     */
    public static String CALENDAR_CREAT_URL;
    public static String CREATEMEETING;
    /**
     * Resolves to oa/meeting/approvalPage.htm, while APPROVAL_MEETING_PATH resolves to
     * oa/meeting/approvalList.htm.
     */
    public static String GET_METTING_APPROVAL_LIST;
    public static String MEETING_PERSON_URL;
    public static String METTING_APPROVAL_URL;
    public static String QUERYMEETINGDETAILS;
    public static String QUERYMEETINGLISTBYUSERID;
    public static String SETFEEDBACKSTATUS;

    // ---- calendar events ----
    public static String ADD_EVENT_URL;
    public static String CALENDAR_EVENT_URL;
    public static String DELETE_EVENT_URL;
    /**
     * Resolves to oa/calendar/eventBases.htm; the separate CALENDAR_EVENT_URL is events.htm.
     */
    public static String EVENT_LIST_URL;
    public static String EVENT_UPDATE_URL;
    public static String FOCUS_EVENT_UPDATE_URL;
    /**
     * Resolves to oa/calendar/users.htm, a different path from GROUP_USER, which is
     * oa/chatgroup/users.htm.
     */
    public static String USER_LIST_URL;

    // ---- cloud disk ----
    public static String CHANGE_INFO_URL;
    public static String DIR_FROM_CLOUD_URL;
    public static String DOWNLOAD_FILE_URL;
    /**
     * All cloud disk fields resolve under oa/disk/. FILE_PREVIEW_URL and FILE_PREVIEW_OTHER_URL
     * are separate paths, preview.htm and previewOther.htm.
     */
    public static String FILE_DELETE_URL;
    public static String FILE_PREVIEW_OTHER_URL;
    public static String FILE_PREVIEW_URL;
    public static String GET_DEFAULT_SPACE_URL;
    public static String GROUP_FOLDER_CREATE_URL;
    public static String GROUP_UPLOAD_FILE_URL;
    public static String PERSONAL_FOLDER_CREATE_URL;
    public static String UPDATE_RENAME_URL;
    public static String UPLOAD_FILE_URL;
    public static String USED_SPACE_SIZE;

    // ---- notices / notifications ----
    public static String NOTICECOUNT_PATH;
    public static String QUERY_NOTICE_PATH;
    public static String QUERY_NOTIFICATION_DETAIL_PATH;
    public static String QUERY_NOTIFICATION_LIST_PATH;
    public static String READ_NOTICE_PATH;
    public static String READ_NOTIFICATION_PATH;
    /**
     * Resolves under oa/notify/, the folder of the notification fields, not under oa/notice/ like
     * NOTICECOUNT_PATH, QUERY_NOTICE_PATH and READ_NOTICE_PATH.
     */
    public static String SAVE_NOTICE_PATH;
    /**
     * Resolves to base/file/uploadImgs.htm, while UPLOAD_IMG_URL in the profile group resolves to
     * base/file/uploadImg.htm; the two paths differ only in the final s.
     */
    public static String UPLOAD_IMG_PATH;

    // ---- daily reports ----
    public static String ADDMOBILEDAILY;
    public static String DAILY_RECORD_TEMPLATE;
    public static String FINDDAILYINFOBYDAILYID;
    public static String GETRECEIVERDAILYLIST;
    public static String GETSENDDAILYLIST;
    /**
     * QUERYALLFORM and QUERYFORMDETAIL resolve under oa/daily/, to forms.htm and formDetail.htm.
     */
    public static String QUERYALLFORM;
    public static String QUERYFORMDETAIL;
    public static String UPDATEMOBILEDAILYREAD;

    // ---- tasks ----
    public static String QUERYMISSIONLIST;

    // ---- archives / salary ----
    public static String ARCHIVES_DEPARTMENT_URL;
    public static String ARCHIVES_MULTI_QUERY_URL;
    public static String ARCHIVES_PERSONAL_URL;
    public static String SALARY_ITEM_LIST;
    /**
     * Resolves to oa/salary/query.htm; SALARY_ITEM_LIST is oa/salary/items.htm.
     */
    public static String SALERY_URL;

    // ---- profile / settings / feedback ----
    public static String ADDFEEDBACK;
    /**
     * PERSONAL_INFO_CHANGE and PERSONAL_PWD_CHANGE resolve under base/authoriza/user/, not oa/.
     */
    public static String PERSONAL_INFO_CHANGE;
    public static String PERSONAL_PWD_CHANGE;
    public static String UPLOAD_IMG_URL;

    // ---- web pages, opened as whole URLs ----
    public static String DAILY_REPORT;
    /**
     * These seven page fields are host-relative like the endpoints and change with resetUrl, but
     * they end in .html where the endpoints end in .htm.
     */
    public static String DAILY_DETAILS;
    public static String ADDMISSION;
    public static String MISSIONDETAIL;
    public static String STORAGE;
    public static String ENTERSTORAGE;
    public static String OUTSTORAGE;

    /** Web page opened as getHost() + ATTENDANCE_PERSONAL, so it holds the path only. */
    public static final String ATTENDANCE_PERSONAL = "quarter/attendanceStatistics/personalStatistics.HTML";

    // ---- resources whose access COMMON_PERMISSION_URL checks (sent as its uri parameter) ----
    public static final String ATTENDANCE_PERM = "/view/quarter/attendanceStatistics/attendCompanyList";
    /**
     * These uris begin with "/", unlike the endpoint paths, because they are sent as a parameter
     * value and never appended to sHost; resetUrl leaves them untouched.
     */
    public static final String CALENDR_ADD_PERMISSION = "/view/oa/meeting/add";
    public static final String METTING_APPROVAL_PERM = "/view/oa/meeting/approval";
    public static final String ARCHIVES_DEPT_PERMISSION = "/view/oa/archives/department";
    public static final String DAILY_RECORD_TABLE_PERMISION = "/view/oa/daily/recordTable";

    // ---- email operations ----
    public static final String EMAIL_REPLY_OPERS_NEW = "new";
    /**
     * EMAIL_REPLY_OPERS_NEW is not part of the EMAIL_REPLY_OPERS sheet, which holds only the other
     * three values.
     */
    public static final String EMAIL_REPLY_OPERS_REPLY = "reply";
    public static final String EMAIL_REPLY_OPERS_REPLYALL = "replyAll";
    /**
     * Its value is "forward"; it is the third sheet entry, matched by 转发 at index 2 of
     * EMAIL_REPLY_OPER_NAMES.
     */
    public static final String EMAIL_REPLY_OPERS_REPEAT = "forward";
    /** The reply action sheet: EMAIL_REPLY_OPER_NAMES[i] is the label of EMAIL_REPLY_OPERS[i]. */
    public static final String[] EMAIL_REPLY_OPERS = {EMAIL_REPLY_OPERS_REPLY, EMAIL_REPLY_OPERS_REPLYALL, EMAIL_REPLY_OPERS_REPEAT};
    /**
     * Must keep the same length and order as EMAIL_REPLY_OPERS; for example, index 1 pairs
     * "replyAll" with 回复全部. Adding an operation to one array without the other shifts or drops a
     * label.
     */
    public static final String[] EMAIL_REPLY_OPER_NAMES = {"回复", "回复全部", "转发"};
    public static final String EMAIL_DEL_OPERS_DEL = "delete";
    /**
     * This one-entry array has no label array beside it; index 0 is "delete".
     */
    public static final String[] EMAIL_DEL_OPERS = {EMAIL_DEL_OPERS_DEL};
    /** Attachments are saved under the external storage root in this folder. */
    public static final String EMAIL_DOWNLOAD_DIR = "oa_email";

    /** The system IM peers that stand for app features, peer id to name. */
    public static final Map<String, String> sParticularContacts = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps insertion order, so iteration yields the ids in the order they are
        // put here. "10008" is never put, so get("10008") returns null.
        sParticularContacts.put("10000", "审批");
        sParticularContacts.put("10001", "公告");
        sParticularContacts.put("10002", "会议");
        sParticularContacts.put("10003", "邮件");
        sParticularContacts.put("10004", "日历");
        sParticularContacts.put("10005", "考勤");
        sParticularContacts.put("10006", "公文");
        sParticularContacts.put("10007", "云盘");
        sParticularContacts.put("10009", "日志");
        // "10010" and "10011" map to the same name, so a peer cannot be told apart by its name;
        // look it up by id.
        sParticularContacts.put("10010", "提醒");
        sParticularContacts.put("10011", "提醒");
        // Runs after sHost is already "", so each URL starts as its bare path. For example,
        // LOGIN_URL equals "base/authoriza/loginExt/userLoginPhone.htm" until resetUrl is called
        // with a host.
        resetUrl(sHost);
    }

    /**
     * Returns the host from the last resetUrl call, or "" before any call; pages such as
     * ATTENDANCE_PERSONAL are opened by prefixing it.
     */
    public static String getHost() {
        return sHost;
    }

    /**
     * The host must end in "/" because the paths have no leading slash: host "h/" gives
     * "h/oa/mission/list.htm", but "h" gives "hoa/mission/list.htm". A null host is not rejected
     * and becomes the text "null" in every URL.
     */
    public static void resetUrl(String host) {
        // Stored first so that getHost() and the fields below describe the same server.
        sHost = host;

        // Each assignment replaces the old value outright, so after two calls with different hosts
        // every field carries only the second host.
        COMMON_PERMISSION_URL = host + "base/authoriza/permission/check.htm";
        GROUP_RELATION = host + "oa/chatgroup/relation.htm";
        YTX_LOGIN_SUCCESS = host + "oa/chatgroup/loginSuccess.htm";

        ADD_DEVICE_CODE = host + "base/authoriza/device/sendCode.htm";
        ADD_DEVICE_ID = host + "base/authoriza/device/bind.htm";
        CHECK_DEVICE_ID = host + "base/authoriza/device/check.htm";
        GET_TIME_STAMP_URL = host + "base/authoriza/login/getTimestamp.htm";
        LOGIN_URL = host + "base/authoriza/loginExt/userLoginPhone.htm";
        REGISTER_CREATE_INTERPRISE = host + "base/authoriza/register/enterprise.htm";
        REGISTER_CREATE_USER = host + "base/authoriza/register/user.htm";
        RESETPWD_URL = host + "base/authoriza/password/reset.htm";
        SMS_RESETPWD = host + "base/authoriza/sms/resetPwdCode.htm";
        SMS_URL = host + "base/authoriza/sms/registerCode.htm";
        UPDATE_DEVICE_TOKEN = host + "base/authoriza/device/pushToken.htm";

        DISBAND_GROUP = host + "oa/chatgroup/disband.htm";
        GROUP_USER = host + "oa/chatgroup/users.htm";
        QUIT_GROUP = host + "oa/chatgroup/quit.htm";
        UPDATE_GROUP_INFO = host + "oa/chatgroup/update.htm";

        CONTACT_AND_DEPT_DATA = host + "oa/oauser/queryUserDept.htm";
        CONTACT_DATA = host + "oa/oauser/queryUser.htm";
        CONTACT_DEPARTMENT = host + "oa/oadept/queryDept.htm";
        CONTACT_DETAIL = host + "oa/oauser/detail.htm";
        GETDEPTUSERLIST = host + "oa/oadept/deptUserList.htm";
        MANAGE_PERSON_URL = host + "oa/oauser/managers.htm";
        MY_DOCUMENT_CSPEOPLE = host + "oa/document/csPeople.htm";

        APPROVAL_ARCH = host + "oa/approval/archive.htm";
        APPROVAL_CALLBACK = host + "oa/approval/callback.htm";
        APPROVAL_CC_USER_LIST = host + "oa/approval/ccUsers.htm";
        APPROVAL_CUSTOM_USER = host + "oa/approval/customUsers.htm";
        APPROVAL_DELETE = host + "oa/approval/delete.htm";
        APPROVAL_DETAILS_2 = host + "oa/approval/details2.htm";
        APPROVAL_DETAIL_URL = host + "oa/approval/detailFile.htm";
        APPROVAL_DROP_LIST_URL = host + "oa/approval/dropList.htm";
        APPROVAL_END_PROCESS = host + "oa/approval/endProcess.htm";
        APPROVAL_GET_SINGER_IMG = host + "oa/approval/signerImgs.htm";
        APPROVAL_HANG_UP = host + "oa/approval/hangUp.htm";
        APPROVAL_NOTIFY_DEAL = host + "oa/approval/notifyDeal.htm";
        APPROVAL_PROCESS_COMMON_DETAILS_URL = host + "oa/approval/processDetails.htm";
        APPROVAL_TODO_CHECK = host + "oa/approval/todo/checked.htm";
        APPROVAL_TODO_COUNT = host + "oa/approval/todo/count.htm";
        APPROVAL_TODO_DETAILS = host + "oa/approval/todo/details.htm";
        APPROVAL_TODO_MYSELF = host + "oa/approval/todo/mine.htm";
        APPROVAL_TODO_WAIT = host + "oa/approval/todo/wait.htm";
        APPROVAL_TRANSFER = host + "oa/approval/transfer.htm";
        FASTERCOMMIT = host + "oa/approval/fastCommit.htm";
        FASTEREND = host + "oa/approval/fastEnd.htm";
        GETPROCESSABSTRACTLIST = host + "oa/approval/processAbstractList.htm";
        GET_MOBILE_PROCESS_PAGE = host + "oa/approval/mobileProcessPage.htm";
        QUERYBYPAGE = host + "oa/payee/queryByPage.htm";
        QUERYCCTOMEPAGE = host + "oa/approval/ccToMe.htm";
        QUERYCONTACTS = host + "oa/payee/queryContacts.htm";
        QUERYGROUPSANDPROCESS = host + "oa/approval/groupsAndProcess.htm";
        QUERYPROCESSCOPYPERSON = host + "oa/approval/processCopyPerson.htm";
        QUERY_PROCESS_APPROVERS_INFO = host + "oa/approval/processApprovers.htm";
        SAVE_PROCESS_DATA = host + "oa/approval/saveProcessData.htm";

        GETSIGNATUREBYUSER = host + "oa/signature/byUser.htm";
        GETUSERSIGNATUREBYVERIFYTYPE = host + "oa/signature/byVerifyType.htm";
        SAVESIGNATUREIMG = host + "oa/signature/save.htm";

        GETDOCUMENTPOSTHANDLE = host + "oa/document/postHandle.htm";
        GETDOCUMENTRECEHANDLE = host + "oa/document/receHandle.htm";
        GETDOCWAITCOUNT = host + "oa/document/waitCount.htm";
        MY_DOCUMENT_CHECK_OFF_SEAL = host + "oa/document/offSeal.htm";
        MY_DOCUMENT_CHECK_TEMPLATE = host + "oa/document/templates.htm";
        MY_DOCUMENT_CSPEOPLE_CHECK = host + "oa/document/csPeopleCheck.htm";
        MY_DOCUMENT_FILE = host + "oa/document/file.htm";
        MY_DOCUMENT_LIST = host + "oa/document/list.htm";
        MY_DOCUMENT_LIST_CLOSE = host + "oa/document/listClosed.htm";
        MY_DOCUMENT_LIST_FILE = host + "oa/document/listFile.htm";
        MY_DOCUMENT_MERGEDOC = host + "oa/document/mergeDoc.htm";
        MY_DOCUMENT_N_CHECK = host + "oa/document/disagree.htm";
        MY_DOCUMENT_Y_CHECK = host + "oa/document/agree.htm";
        MY_DOCUMENT_ZCDEPT_CHECK = host + "oa/document/zcDept.htm";
        QUERYCONDITIONAPPROVER = host + "oa/document/conditionApprover.htm";

        CHECK_EMAIL_REPEAT_URL = host + "oa/email/checkRepeat.htm";
        CHECK_EMAIL_SAVE_URL = host + "oa/email/saveAccount.htm";
        DELETE_EMAIL_BATCH_URL = host + "oa/email/deleteBatch.htm";
        DELETE_EMAIL_URL = host + "oa/email/delete.htm";
        EMAIL_DOWNLOAD_URL = host + "oa/email/download.htm";
        EMAIL_EXTERNAL_TREE = host + "oa/email/externalTree.htm";
        EMAIL_INNER_TREE = host + "oa/email/innerTree.htm";
        GET_EMAIL_DETAIL_URL = host + "oa/email/detail.htm";
        GET_EMAIL_DRAFTBOX_URL = host + "oa/email/draftbox.htm";
        GET_EMAIL_INBOX_URL = host + "oa/email/inbox.htm";
        GET_EMAIL_SENDBOX_URL = host + "oa/email/sendbox.htm";
        PUBLIC_URL = host + "oa/email/public.htm";
        UPLOAD_EMAI_URL = host + "oa/email/upload.htm";

        ATTENDANCE_PAGE_TAB = host + "quarter/attendance/pageTabs.htm";
        FACE_COMPARE = host + "quarter/face/compare.htm";
        SIGN_ON_HISTORY_URL = host + "quarter/punch/history.htm";
        SIGN_ON_REQUEST_NEW_URL = host + "quarter/punch/punch.htm";
        SIGN_ON_USER_INFO_URL = host + "quarter/punch/userInfo.htm";

        APPROVAL_MEETING_PATH = host + "oa/meeting/approvalList.htm";
        APPROVAL_OPERATION_PATH = host + "oa/meeting/approvalOperate.htm";
        CALENDAR_CREAT_URL = host + "oa/calendar/createInfo.htm";
        CREATEMEETING = host + "oa/meeting/create.htm";
        GET_METTING_APPROVAL_LIST = host + "oa/meeting/approvalPage.htm";
        MEETING_PERSON_URL = host + "oa/meeting/persons.htm";
        METTING_APPROVAL_URL = host + "oa/meeting/approve.htm";
        QUERYMEETINGDETAILS = host + "oa/meeting/details.htm";
        QUERYMEETINGLISTBYUSERID = host + "oa/meeting/listByUser.htm";
        SETFEEDBACKSTATUS = host + "oa/meeting/feedback.htm";

        ADD_EVENT_URL = host + "oa/calendar/addEvent.htm";
        CALENDAR_EVENT_URL = host + "oa/calendar/events.htm";
        DELETE_EVENT_URL = host + "oa/calendar/deleteEvent.htm";
        EVENT_LIST_URL = host + "oa/calendar/eventBases.htm";
        EVENT_UPDATE_URL = host + "oa/calendar/updateEvent.htm";
        FOCUS_EVENT_UPDATE_URL = host + "oa/calendar/focusEvent.htm";
        USER_LIST_URL = host + "oa/calendar/users.htm";

        CHANGE_INFO_URL = host + "oa/disk/changes.htm";
        DIR_FROM_CLOUD_URL = host + "oa/disk/dir.htm";
        DOWNLOAD_FILE_URL = host + "oa/disk/download.htm";
        FILE_DELETE_URL = host + "oa/disk/delete.htm";
        FILE_PREVIEW_OTHER_URL = host + "oa/disk/previewOther.htm";
        FILE_PREVIEW_URL = host + "oa/disk/preview.htm";
        GET_DEFAULT_SPACE_URL = host + "oa/disk/defaultSpace.htm";
        GROUP_FOLDER_CREATE_URL = host + "oa/disk/groupFolder.htm";
        GROUP_UPLOAD_FILE_URL = host + "oa/disk/groupUpload.htm";
        PERSONAL_FOLDER_CREATE_URL = host + "oa/disk/personalFolder.htm";
        UPDATE_RENAME_URL = host + "oa/disk/rename.htm";
        UPLOAD_FILE_URL = host + "oa/disk/upload.htm";
        USED_SPACE_SIZE = host + "oa/disk/usedSpace.htm";

        NOTICECOUNT_PATH = host + "oa/notice/count.htm";
        QUERY_NOTICE_PATH = host + "oa/notice/list.htm";
        QUERY_NOTIFICATION_DETAIL_PATH = host + "oa/notify/detail.htm";
        QUERY_NOTIFICATION_LIST_PATH = host + "oa/notify/list.htm";
        READ_NOTICE_PATH = host + "oa/notice/read.htm";
        READ_NOTIFICATION_PATH = host + "oa/notify/read.htm";
        SAVE_NOTICE_PATH = host + "oa/notify/save.htm";
        UPLOAD_IMG_PATH = host + "base/file/uploadImgs.htm";

        ADDMOBILEDAILY = host + "oa/daily/addMobile.htm";
        DAILY_RECORD_TEMPLATE = host + "oa/daily/recordTemplate.htm";
        FINDDAILYINFOBYDAILYID = host + "oa/daily/info.htm";
        GETRECEIVERDAILYLIST = host + "oa/daily/receiverList.htm";
        GETSENDDAILYLIST = host + "oa/daily/sendList.htm";
        QUERYALLFORM = host + "oa/daily/forms.htm";
        QUERYFORMDETAIL = host + "oa/daily/formDetail.htm";
        UPDATEMOBILEDAILYREAD = host + "oa/daily/read.htm";

        QUERYMISSIONLIST = host + "oa/mission/list.htm";

        ARCHIVES_DEPARTMENT_URL = host + "oa/archives/department.htm";
        ARCHIVES_MULTI_QUERY_URL = host + "oa/archives/multiQuery.htm";
        ARCHIVES_PERSONAL_URL = host + "oa/archives/personal.htm";
        SALARY_ITEM_LIST = host + "oa/salary/items.htm";
        SALERY_URL = host + "oa/salary/query.htm";

        ADDFEEDBACK = host + "oa/feedback/add.htm";
        PERSONAL_INFO_CHANGE = host + "base/authoriza/user/updateInfo.htm";
        PERSONAL_PWD_CHANGE = host + "base/authoriza/user/updatePwd.htm";
        UPLOAD_IMG_URL = host + "base/file/uploadImg.htm";

        DAILY_REPORT = host + "oa/daily/report.html";
        DAILY_DETAILS = host + "oa/daily/details.html";
        ADDMISSION = host + "oa/mission/add.html";
        MISSIONDETAIL = host + "oa/mission/detail.html";
        STORAGE = host + "oa/storage/stock.html";
        ENTERSTORAGE = host + "oa/storage/in.html";
        // A field declared above without a line in this method stays null, or keeps its old host
        // after a reset, so a new field needs both its declaration and its line here.
        OUTSTORAGE = host + "oa/storage/out.html";
    }
}
