package cn.rongcloud.guoliao.bean;

/**
 * A phone contact as the server's contact match reports it (GetContactsReponse); the contacts
 * screens bring their members in with the contact match.
 */
public class ContentssBean {
}
