package se.lorrovio.ui;

/**
 * Event listener that receives the response from a popup dialog posing
 * a question to the user.
 */
public interface QuestionListener 
{
    /**
     * Called with the user's response.
     * @param answer true if the user answer OK, false if the user
     * answered Cancel.
     */
    public void response(boolean answer);
}
