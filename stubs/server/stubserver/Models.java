// Part of the stand-in backend for the app: a replacement for the app's real server, which can't be had.
package stubserver;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The JSON shapes the app reads. Field names are the property names of the app's model classes;
 * transient fields stay on the server (Gson skips them).
 */
final class Models {
    private Models() {}

    /** Anything kept in a {@link Board}. */
    abstract static class Item {
        transient long key;   // numeric id, whatever type the JSON "id" has
        transient long owner; // id of the user who made it; 0 for seeded items

        /** Text that list keywords are matched against. */
        abstract String text();

        /** Called on each detail request. */
        void viewed() {}
    }

    /** The author and counter fields that the app's posted items share. */
    abstract static class Post extends Item {
        String coverImage = "", avatar = "", phoneNumber = "", nickname = "", createDate = "";
        int reading;

        @Override
        void viewed() {
            reading++;
        }
    }

    /** House and Agriculture have the same fields. */
    static final class Listing extends Post {
        String id, name = "", detail = "", creator = "", userId = "", images = "";
        int good, review;

        String text() {
            return name + "\n" + detail;
        }
    }

    static final class Used extends Post {
        long id;
        String content = "", images = "";
        long userId, creator;
        int category, good, review;

        String text() {
            return content;
        }
    }

    static final class HomeService extends Post {
        long id;
        String textContent = "", workImages = "";

        String text() {
            return textContent;
        }
    }

    static final class Activities extends Post {
        long id;
        String title = "", content = "";
        int good, review;

        String text() {
            return title + "\n" + content;
        }
    }

    static final class Job extends Item {
        String id, jobName = "", jobDetail = "", jobAddress = "", salary = "", phone = "", userId = "",
                createDate = "";

        String text() {
            return String.join("\n", jobName, jobDetail, jobAddress, salary);
        }
    }

    static final class Hotline extends Item {
        long id;
        String name = "", phone = "", address = "", creator = "", createDate = "";

        String text() {
            return String.join("\n", name, phone, address);
        }
    }

    static final class Group extends Item {
        long id;
        String name = "", remark = "", logo = "";

        String text() {
            return name + "\n" + remark;
        }
    }

    static final class Banner extends Item {
        int id;
        String image = "", creator = "", createDate = "";

        String text() {
            return "";
        }
    }

    static final class Topic extends Item {
        long id;
        String title = "", coverUrl = "", html = "";
        int type; // 1 when it has images
        int postLikes;
        String username = "", avatarUrl = "", groupId = "", createDate = "";
        int commentCount;

        String text() {
            return title + "\n" + html;
        }
    }

    /** Comments and replies: liked at most once per user. */
    abstract static class Likeable extends Item {
        int likeCount;
        transient Set<Long> likers = new HashSet<>();

        void like(long user, boolean on) {
            if (on) likers.add(user); else likers.remove(user);
            likeCount = likers.size();
        }
    }

    static final class Comment extends Likeable {
        long id;
        String content = "";
        long topicId;
        String createDate = "";
        int replyLength;
        long userId;
        String username = "", avatarUrl = "";

        String text() {
            return content;
        }
    }

    static final class Reply extends Likeable {
        long id;
        String content = "";
        long topicId;
        String createDate = "";
        long commentId, fromId;
        String fromUsername = "", fromAvatar = "";
        Long toId;
        String toUsername, toAvatar;

        String text() {
            return content;
        }
    }

    /** A notice to {@code toId} that {@code fromId} commented on their topic or replied to them. */
    static final class TopicMessage extends Item {
        long id, fromId, toId;
        String content = "";
        int reading; // 0 unread, 1 read
        long topicId, commentId, replyId; // replyId 0 for a comment
        String username = "", avatarUrl = "", createDate = "";
        long creator;

        String text() {
            return content;
        }
    }

    static final class Feedback {
        long id;
        String content, images, createDate;
    }

    static final class User {
        String username;
        long id;
        String mobile, token, avatarUrl;
        String password = ""; // never sent back

        User(Store.Account a, String token) {
            username = a.username;
            id = a.id;
            mobile = a.mobile;
            avatarUrl = a.avatarUrl;
            this.token = token == null ? "" : token;
        }
    }

    record SmsResponse(String token, long userId, String msg) {}

    record AppVersion(int versionCode, String versionName, String updateMessage, String downloadUrl,
                      boolean forceUpdate) {}

    record Page<T>(List<T> list, int total, int totalPages) {}
}
