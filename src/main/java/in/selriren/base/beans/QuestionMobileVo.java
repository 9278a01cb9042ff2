/*
 * Carries a question's id, subject and content as read from the server. Because equals and
 * hashCode use only the id, a HashSet keeps one entry per id and ignores any content differences.
 */
package in.selriren.base.beans;

// A question of a test; questions are the same when their ids are
public class QuestionMobileVo {
    private int id;
    private String subject;
    private String question;
    private String solution;
    private String solutionText;

    public int getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getQuestion() {
        return question;
    }

    public String getSolution() {
        return solution;
    }

    public String getSolutionText() {
        return solutionText;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QuestionMobileVo && ((QuestionMobileVo) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which keeps it consistent with equals.
        return id;
    }
}
