// Stands in for the IM service's user account store: one in-memory directory shared by the
// IM server stand-in (ImServer) and the HTTP API stand-in.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Directory {
    public static final class User {
        public final int uid;
        public volatile String account, password, nickname, headurl = "", sign = "", region = "",
                email = "", phone = "", fastKey, payPassword = "", payAuthCode = "";
        public volatile int fid, background;
        public volatile boolean guest;

        User(int uid) { this.uid = uid; }
    }

    private static final Directory INSTANCE = new Directory();
    private final Map<Integer, User> users = new ConcurrentHashMap<>();
    private final AtomicInteger nextUid = new AtomicInteger(10001);
    private final String secret = UUID.randomUUID().toString();
    /** PC login codes: code -> uid that confirmed it on the phone (0 while pending). */
    public final Map<String, Integer> pcAuth = new ConcurrentHashMap<>();
    /** Last code sent to a phone (area code + number), an email or an account (HTTP stand-in); checked by both. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();

    public static Directory get() { return INSTANCE; }

    /** New account with a fresh uid, fid and fast key. */
    public synchronized User add(String account, String password, String nickname) {
        User u = new User(nextUid.getAndIncrement());
        u.account = account;
        u.password = password;
        u.nickname = nickname == null ? account : nickname;
        u.fid = 100000 + u.uid;
        u.fastKey = UUID.randomUUID().toString().replace("-", "");
        users.put(u.uid, u);
        return u;
    }

    public User newGuest() {
        User u = add(null, "", null);
        u.account = "guest" + u.uid;
        u.nickname = "Guest " + u.uid;
        u.guest = true;
        return u;
    }

    public User byUid(long uid) { return users.get((int) uid); }

    public User byAccount(String account) { return find(u -> account != null && account.equals(u.account)); }

    public User byFastKey(String key) { return find(u -> key != null && key.equals(u.fastKey)); }

    public User byFid(int fid) { return find(u -> u.fid == fid); }

    /** Key of a group QR code valid until expire (seconds): handed out over HTTP, checked by ImServer. */
    public String groupQrKey(long groupKey, long expire) {
        return UUID.nameUUIDFromBytes((secret + ":" + groupKey + ":" + expire).getBytes()).toString();
    }

    public List<User> all() { return new ArrayList<>(users.values()); }

    private User find(java.util.function.Predicate<User> p) {
        for (User u : users.values()) if (p.test(u)) return u;
        return null;
    }
}
