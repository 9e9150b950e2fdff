// Part of the stand-in backend for the app: a replacement for the app's real server, which can't be had.
package stubserver;

import java.util.Comparator;
import java.util.List;
import stubserver.Models.*;
import stubserver.Store.Account;

/** Groups, topics ("post"), comments, replies, likes and the messages they cause. */
final class TopicApi {
    private final Store store;
    final Board<Group> groups = new Board<>("圈子");
    final Board<Topic> topics = new Board<>("帖子");
    final Board<Comment> comments = new Board<>("评论");
    final Board<Reply> replies = new Board<>("回复");
    final Board<TopicMessage> messages = new Board<>("消息");

    TopicApi(Store store) {
        this.store = store;
    }

    void register(Router rt) {
        rt.add("GET", "group", r -> Board.page(groups.search(r, g -> true), r));

        rt.add("GET", "post", this::topicPage);
        rt.add("GET", "post/my", r -> {
            long me = store.user(r).id;
            return Board.page(topics.search(r, t -> t.owner == me), r);
        });
        rt.add("GET", "post/{id}", r -> topics.get(r.pathNum("id")));
        rt.add("POST", "post", this::saveTopic);
        rt.add("DELETE", "post/{id}", this::deleteTopic);

        rt.add("GET", "comment", r -> {
            Topic t = topics.get(r.num("topicId"));
            return Board.page(comments.where(c -> c.topicId == t.id), r);
        });
        rt.add("POST", "comment", this::saveComment);
        rt.add("DELETE", "comment/{commentId}", this::deleteComment);
        rt.add("GET", "comment/like", r -> like(r, comments, "commentId", true));
        rt.add("GET", "comment/unlike", r -> like(r, comments, "commentId", false));

        rt.add("GET", "reply", r -> {
            Comment c = comments.get(r.num("commentId"));
            return Board.page(replies.where(x -> x.commentId == c.id), r);
        });
        rt.add("POST", "reply", this::saveReply);
        rt.add("DELETE", "reply/{replyId}", this::deleteReply);
        rt.add("GET", "reply/like", r -> like(r, replies, "replyId", true));
        rt.add("GET", "reply/unlike", r -> like(r, replies, "replyId", false));

        rt.add("GET", "topic/msg", r -> {
            long me = store.user(r).id;
            return Board.page(messages.where(m -> m.toId == me), r);
        });
        rt.add("GET", "topic/msg/count", r -> {
            long me = store.user(r).id;
            return (long) messages.where(m -> m.toId == me && m.reading == 0).size();
        });
        rt.add("PUT", "topic/msg/{topicId}/{msgId}", r -> {
            long me = store.user(r).id;
            TopicMessage m = messages.find(r.pathNum("msgId"));
            if (m == null || m.toId != me || m.topicId != r.pathNum("topicId")) throw new Fail("消息不存在");
            m.reading = 1;
            return "已读";
        });
    }

    /** Optional {@code groupId} (0 = all groups); {@code isLike=1} orders by likes plus comments. */
    private Object topicPage(Req r) {
        String group = String.valueOf(r.num("groupId", 0));
        List<Topic> list = topics.search(r, t -> group.equals("0") || t.groupId.equals(group));
        if (r.num("isLike", 0) == 1) {
            list.sort(Comparator.comparingInt((Topic t) -> t.postLikes + t.commentCount).reversed()); // stable
        }
        return Board.page(list, r);
    }

    private Topic saveTopic(Req r) {
        Account me = store.user(r);
        String title = r.q("title");
        String content = r.qDecodedTwice("content");
        if (title.isBlank()) throw new Fail("标题不能为空");
        if (content.isBlank()) throw new Fail("内容不能为空");
        Group g = groups.find(r.num("groupId"));
        if (g == null) throw new Fail("圈子不存在");
        List<String> images = store.saveUploads(r);
        Topic t = new Topic();
        t.key = t.id = store.nextId();
        t.owner = me.id;
        t.title = title;
        t.html = content;
        t.coverUrl = String.join(";", images);
        t.type = images.isEmpty() ? 0 : 1;
        t.username = me.username;
        t.avatarUrl = me.avatarUrl;
        t.groupId = String.valueOf(g.id);
        t.createDate = Store.now();
        topics.add(t);
        return t;
    }

    private String deleteTopic(Req r) {
        Account me = store.user(r);
        Topic t = topics.get(r.pathNum("id"));
        if (t.owner != me.id) throw new Fail("只能删除自己发布的帖子");
        topics.remove(t);
        comments.removeIf(c -> c.topicId == t.id);
        replies.removeIf(x -> x.topicId == t.id);
        messages.removeIf(m -> m.topicId == t.id);
        return "删除成功";
    }

    /** {@code parentId} is accepted and ignored: answers to comments go through "reply". */
    private Comment saveComment(Req r) {
        Account me = store.user(r);
        Topic t = topics.get(r.num("topicId"));
        String content = r.q("content");
        if (content.isBlank()) throw new Fail("评论内容不能为空");
        Comment c = new Comment();
        c.key = c.id = store.nextId();
        c.owner = c.userId = me.id;
        c.username = me.username;
        c.avatarUrl = me.avatarUrl;
        c.content = content;
        c.topicId = t.id;
        c.createDate = Store.now();
        comments.add(c);
        t.commentCount++;
        notify(me, t.owner, t.id, c.id, 0, content);
        return c;
    }

    private Boolean deleteComment(Req r) {
        Account me = store.user(r);
        Comment c = comments.get(r.pathNum("commentId"));
        if (c.owner != me.id) throw new Fail("只能删除自己的评论");
        comments.remove(c);
        replies.removeIf(x -> x.commentId == c.id);
        Topic t = topics.find(c.topicId);
        if (t != null) t.commentCount = Math.max(0, t.commentCount - 1);
        return true;
    }

    /**
     * A reply is kept under its comment. {@code toId}, when given, names the reply being answered
     * (or, failing that, a user id); without it the reply answers the comment's author. Ids come
     * from one counter, so a reply id and a user id can't be confused. {@code topicId} is taken
     * from the comment.
     */
    private Reply saveReply(Req r) {
        Account me = store.user(r);
        Comment c = comments.get(r.num("commentId"));
        String content = r.q("content");
        if (content.isBlank()) throw new Fail("回复内容不能为空");
        Reply x = new Reply();
        long recipient = c.userId;
        if (r.has("toId")) {
            long to = r.num("toId");
            Reply answered = replies.find(to);
            Account user = store.accounts.get(to);
            if (answered != null && answered.commentId == c.id) {
                recipient = answered.fromId;
                x.toUsername = answered.fromUsername;
                x.toAvatar = answered.fromAvatar;
            } else if (user != null) {
                recipient = user.id;
                x.toUsername = user.username;
                x.toAvatar = user.avatarUrl;
            } else {
                throw new Fail("回复的对象不存在");
            }
            x.toId = to;
        }
        x.key = x.id = store.nextId();
        x.owner = x.fromId = me.id;
        x.fromUsername = me.username;
        x.fromAvatar = me.avatarUrl;
        x.content = content;
        x.commentId = c.id;
        x.topicId = c.topicId;
        x.createDate = Store.now();
        replies.add(x);
        c.replyLength++;
        notify(me, recipient, c.topicId, c.id, x.id, content);
        return x;
    }

    private Boolean deleteReply(Req r) {
        Account me = store.user(r);
        Reply x = replies.get(r.pathNum("replyId"));
        if (x.owner != me.id) throw new Fail("只能删除自己的回复");
        replies.remove(x);
        Comment c = comments.find(x.commentId);
        if (c != null) c.replyLength = Math.max(0, c.replyLength - 1);
        return true;
    }

    /** Liking twice (or unliking what isn't liked) changes nothing. */
    private Boolean like(Req r, Board<? extends Likeable> board, String idParam, boolean on) {
        long me = store.user(r).id;
        board.get(r.num(idParam)).like(me, on);
        return true;
    }

    /** Tells {@code toUser} about a comment or reply, unless they wrote it themselves. */
    private void notify(Account from, long toUser, long topicId, long commentId, long replyId, String content) {
        if (toUser == from.id || !store.accounts.containsKey(toUser)) return;
        TopicMessage m = new TopicMessage();
        m.key = m.id = store.nextId();
        m.fromId = m.creator = from.id;
        m.toId = toUser;
        m.content = content;
        m.topicId = topicId;
        m.commentId = commentId;
        m.replyId = replyId;
        m.username = from.username;
        m.avatarUrl = from.avatarUrl;
        m.createDate = Store.now();
        messages.add(m);
    }
}
