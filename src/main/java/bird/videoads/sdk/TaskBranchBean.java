/*
 * Holds one step of a task as a plain serializable bean: its rewards, the texts and images of its
 * detail view, its rule, its timing and how it is verified. It has no logic of its own; other
 * classes read a few of its fields. TaskDataManager.buildTaskWallJson copies rule, rewards_count
 * and rewards_name into each wall item, and TemplateManager chooses the template address from
 * downTemplate and detail_templet. Being Serializable, every field, the IndexType value included,
 * is written out with it whenever it is serialized.
 */
package bird.videoads.sdk;

import java.io.Serializable;

/**
 * 任务的一个步骤（todo 中的一项）
 */
public class TaskBranchBean implements Serializable {

    public enum IndexType {
        INDEX1, INDEX2, INDEX3
    }

    private IndexType index;
    /**
     * Reward amount sent in a wall item; buildTaskWallJson sends 0 instead when the task has no
     * current branch.
     */
    private int rewards_count;
    private double rewards_rate;
    /**
     * Like rewards_name, an empty string takes its place in a wall item when there is no current
     * branch.
     */
    private String rewards_icon;
    private String rewards_name;
    private String detail_guide_img;
    private String detail_describe_img;
    private long startTime;
    private String action_name;
    /**
     * Rule text for the wall item; buildTaskWallJson sends "" in its place when the task has no
     * current branch.
     */
    private String rule;
    private long exprienceTime;
    private String detail_copy;
    private boolean showDetail;
    private String detail_describe_title;
    private String detail_describe;
    private boolean showRule;
    private boolean verificationByApp;
    /**
     * Template address for this step, used only while downTemplate is false and only when
     * CommonUtils.isHttpUrl accepts it; any other value means the step needs no template of its
     * own.
     */
    private String detail_templet;
    /**
     * When true the step uses TaskConfig.defaultTemplateUrl instead of detail_templet, and
     * TemplateManager.updateTemplate also stores the resulting file name under oldTemplateName.
     */
    private boolean downTemplate;
    private String verification;
    private boolean verificationByWeb;
    private String appstore_webUrl;

    public void setIndex(IndexType index) {
        this.index = index;
    }

    public int getRewards_count() {
        return rewards_count;
    }

    public void setRewards_count(int rewards_count) {
        this.rewards_count = rewards_count;
    }

    public double getRewards_rate() {
        return rewards_rate;
    }

    public void setRewards_rate(double rewards_rate) {
        this.rewards_rate = rewards_rate;
    }

    public String getRewards_icon() {
        return rewards_icon;
    }

    public void setRewards_icon(String rewards_icon) {
        this.rewards_icon = rewards_icon;
    }

    public String getRewards_name() {
        return rewards_name;
    }

    public void setRewards_name(String rewards_name) {
        this.rewards_name = rewards_name;
    }

    public void setDetail_guide_img(String detail_guide_img) {
        this.detail_guide_img = detail_guide_img;
    }

    public void setDetail_describe_img(String detail_describe_img) {
        this.detail_describe_img = detail_describe_img;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setAction_name(String action_name) {
        this.action_name = action_name;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setExprienceTime(long exprienceTime) {
        this.exprienceTime = exprienceTime;
    }

    public void setDetail_copy(String detail_copy) {
        this.detail_copy = detail_copy;
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    public void setDetail_describe_title(String detail_describe_title) {
        this.detail_describe_title = detail_describe_title;
    }

    public String getDetail_describe() {
        return detail_describe;
    }

    public void setDetail_describe(String detail_describe) {
        this.detail_describe = detail_describe;
    }

    public boolean isShowRule() {
        return showRule;
    }

    public void setShowRule(boolean showRule) {
        this.showRule = showRule;
    }

    public boolean isVerificationByApp() {
        return verificationByApp;
    }

    public void setVerificationByApp(boolean verificationByApp) {
        this.verificationByApp = verificationByApp;
    }

    public String getDetail_templet() {
        return detail_templet;
    }

    public void setDetail_templet(String detail_templet) {
        this.detail_templet = detail_templet;
    }

    public boolean isDownTemplate() {
        return downTemplate;
    }

    public void setDownTemplate(boolean downTemplate) {
        this.downTemplate = downTemplate;
    }

    public void setVerification(String verification) {
        this.verification = verification;
    }

    public void setVerificationByWeb(boolean verificationByWeb) {
        this.verificationByWeb = verificationByWeb;
    }

    public void setAppstore_webUrl(String appstore_webUrl) {
        this.appstore_webUrl = appstore_webUrl;
    }
}
