package d.w.b.c.c;

import com.rabbit.modellib.data.model.IconInfo;

import java.util.List;

/**
 * A user's profile as the backend sends it.
 */
public class UserInfo {
    public String uid;
    public String accountId;
    public String nickname;
    public String avatar;
    public int age;
    /** 1 is male. */
    public int gender;
    public String signature;
    public String location;
    /** 0 when the viewer does not follow this user. */
    public int followStatus;
    /** Rich, charm and fans values, in that order. */
    public List<GrowingInfo> growingList;
    public List<IconInfo> iconTags;
    public ForbidInfo forbidInfo;
    public GuardianInfo guardianInfo;

    /** 1 marks a muted user or a banned account. */
    public static class ForbidInfo {
        public int msgForbidden;
        public int accountForbidden;
    }

    /** The user's guardian, shown when status is 1. */
    public static class GuardianInfo {
        public Integer status;
        public String avatar;
    }
}
