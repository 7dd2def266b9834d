/*
 * Holds what a task shows and points to as a plain serializable bean: its texts and images, its
 * type, the app, page or link it targets, how it is opened, and its steps as a list of
 * TaskBranchBean. Of the code shown, buildTaskWallJson copies title, sdesc and icon into each wall
 * item, and getTasksByType filters on tasktype. A task with no content still gets a wall item,
 * with empty texts. Every field stays null until set, so callers that compare them use
 * null-tolerant checks such as TextUtils.equals.
 */
package bird.videoads.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * 任务内容：标题、描述、目标和各个步骤
 */
public class TaskContent implements Serializable {

    private String icon;
    private String icon_tips;
    private String promote_img;
    private String target_icon;
    /**
     * Title sent in a wall item; buildTaskWallJson sends "" instead when the task has no content
     * at all.
     */
    private String title;
    private String promote;
    private String promote_video;
    private String sdesc;
    /**
     * Kind of task, compared case-sensitively with the requested type in getTasksByType; the test
     * data uses app, web, follow and open.
     */
    private String tasktype;
    /**
     * Network a follow task targets, either the bare network name or one of the aliases listed in
     * TaskConfig.Features.
     */
    private String target_feature;
    private String target_pkgname;
    private String target_id;
    private String uri;
    private String webUrl;
    private String browser;
    private String appstore;
    private boolean runByWebView;
    private String appstore_uri;
    private String appstoreName;
    private String offer_ldesc;
    private String offer_title;
    private String pubaccount;
    /**
     * Steps of the task; the wall reads one of them, the task's current branch, for rule and
     * rewards.
     */
    private List<TaskBranchBean> taskBranchBeans;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon_tips() {
        return icon_tips;
    }

    public void setIcon_tips(String icon_tips) {
        this.icon_tips = icon_tips;
    }

    public String getPromote_img() {
        return promote_img;
    }

    public void setPromote_img(String promote_img) {
        this.promote_img = promote_img;
    }

    public String getTarget_icon() {
        return target_icon;
    }

    public void setTarget_icon(String target_icon) {
        this.target_icon = target_icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPromote(String promote) {
        this.promote = promote;
    }

    public void setPromote_video(String promote_video) {
        this.promote_video = promote_video;
    }

    public String getSdesc() {
        return sdesc;
    }

    public void setSdesc(String sdesc) {
        this.sdesc = sdesc;
    }

    public String getTasktype() {
        return tasktype;
    }

    public void setTasktype(String tasktype) {
        this.tasktype = tasktype;
    }

    public String getTarget_feature() {
        return target_feature;
    }

    public void setTarget_feature(String target_feature) {
        this.target_feature = target_feature;
    }

    public void setTarget_pkgname(String target_pkgname) {
        this.target_pkgname = target_pkgname;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getAppstore() {
        return appstore;
    }

    public void setAppstore(String appstore) {
        this.appstore = appstore;
    }

    public void setRunByWebView(boolean runByWebView) {
        this.runByWebView = runByWebView;
    }

    public void setAppstore_uri(String appstore_uri) {
        this.appstore_uri = appstore_uri;
    }

    public void setAppstoreName(String appstoreName) {
        this.appstoreName = appstoreName;
    }

    public void setOffer_ldesc(String offer_ldesc) {
        this.offer_ldesc = offer_ldesc;
    }

    public void setOffer_title(String offer_title) {
        this.offer_title = offer_title;
    }

    public void setPubaccount(String pubaccount) {
        this.pubaccount = pubaccount;
    }

    public List<TaskBranchBean> getTaskBranchBeans() {
        return taskBranchBeans;
    }

    public void setTaskBranchBeans(List<TaskBranchBean> taskBranchBeans) {
        this.taskBranchBeans = taskBranchBeans;
    }
}
