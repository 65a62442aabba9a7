/*
 * Plain data holder for one action attached to an alert; its only behaviour is formatting itself,
 * and Alert.toString prints each item through it.
 */
package com.obdevan.android.library.model.alerts;

public class AlertActionItem {
    public int id;
    public String created_at;
    public int performer_id;
    public String updated_at;
    public int user_id;
    public String type;
    public boolean is_read;
    public String performer_name;
    public String performer_avatar;
    public String content;
    public int action_id;

    /**
     * Lists all eleven fields in declaration order inside "[AlertActionItem:...]"; unset strings
     * print as null and unset ints as 0.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[AlertActionItem:")
                .append("id=").append(id)
                .append(", created_at=").append(created_at)
                .append(", performer_id=").append(performer_id)
                .append(", updated_at=").append(updated_at)
                .append(", user_id=").append(user_id)
                .append(", type=").append(type)
                .append(", is_read=").append(is_read)
                .append(", performer_name=").append(performer_name)
                .append(", performer_avatar=").append(performer_avatar)
                .append(", content=").append(content)
                .append(", action_id=").append(action_id)
                .append("]");
        return builder.toString();
    }
}
