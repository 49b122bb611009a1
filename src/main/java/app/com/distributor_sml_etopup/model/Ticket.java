/*
 * Holds the nine text fields of a ticket, set once by the constructor and read back through
 * getters. The class has no setters and none of its code changes a field afterwards, so a Ticket
 * reads the same wherever it is passed.
 */
package app.com.distributor_sml_etopup.model;

/**
 * One support ticket of the user, as listed by SupportFragment and shown by TicketAdapter. The
 * ticket number is the one ChatFragment sends as strTcktNo.
 */
public class Ticket {

    private String ticketId;
    private String category;
    private String subject;
    private String message;
    private String priority;
    private String status;
    private String createdDate;
    private String updatedDate;
    private String raisedBy;

    /**
     * All nine parameters are Strings, so the compiler cannot catch two swapped arguments; callers
     * must pass them in exactly this order, ticket id first and the raiser last.
     */
    public Ticket(String ticketId, String category, String subject, String message, String priority,
                  String status, String createdDate, String updatedDate, String raisedBy) {
        this.ticketId = ticketId;
        this.category = category;
        this.subject = subject;
        this.message = message;
        this.priority = priority;
        this.status = status;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
        this.raisedBy = raisedBy;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getCategory() {
        return category;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getPriority() {
        return priority;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public String getRaisedBy() {
        return raisedBy;
    }
}
