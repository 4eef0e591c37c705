/**
 * One entry of a SpriteList. A removed node keeps its own next and prev, so a walk that stands on
 * it can still step on.
 */
public class ListNode {
    ListNode next;
    ListNode prev;
    SpriteList list;

    public final void remove() {
        this.prev.next = this.next;
        if (this.next != null) {
            this.next.prev = this.prev;
        }
        this.list.size--;
    }
}
