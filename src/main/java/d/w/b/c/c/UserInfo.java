/*
 * A Gson model of the user/info answer, also used for the logged-in user. Absent numbers stay 0,
 * and absent objects and lists stay null. GuardianInfo.status is an Integer, so a missing status
 * is null rather than 0.
 */
package d.w.b.c.c;

import com.rabbit.modellib.data.model.IconInfo;

import java.util.List;

/** A user's profile as the backend sends it. */
public class UserInfo {
    public String uid;
    public String accountId;
    public String nickname;
    public String avatar;
    public int age;
    public int gender;
    public String signature;
    public String location;
    /**
     * The BackendServer sets this to 1 on user/follow and to 0 on user/unfollow.
     */
    public int followStatus;
    public List<GrowingInfo> growingList;
    public List<IconInfo> iconTags;
    public ForbidInfo forbidInfo;
    public GuardianInfo guardianInfo;

    public static class ForbidInfo {
        public int msgForbidden;
        public int accountForbidden;
    }

    public static class GuardianInfo {
        public Integer status;
        public String avatar;
    }
}
