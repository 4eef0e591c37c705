/**
 * A doubly linked list behind a head node that holds nothing: entries start at head.next, and
 * head.next == null means the list is empty.
 */
public final class SpriteList {
    public final ListNode head = new ListNode();
    int size;

    /**
     * The node then belongs to this list, whatever list it was made for.
     */
    public final void add(ListNode node) {
        node.list = this;
        node.prev = this.head;
        node.next = this.head.next;
        if (this.head.next != null) {
            this.head.next.prev = node;
        }
        this.head.next = node;
        this.size++;
    }

    public final void clear() {
        this.head.next = null;
        this.size = 0;
    }
}
