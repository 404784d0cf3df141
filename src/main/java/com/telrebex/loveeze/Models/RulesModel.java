/*
 * Holds one question and answer pair as two strings, set by the constructor and exposed through
 * getters and setters.
 */
package com.telrebex.loveeze.Models;

public class RulesModel {

    /**
     * The fields are capitalized, unlike the constructor parameters, so the assignments need no
     * this. prefix.
     */
    String Questions;
    String Answers;

    public RulesModel(String questions, String answers) {
        Questions = questions;
        Answers = answers;
    }

    public String getQuestions() {
        return Questions;
    }

    public void setQuestions(String questions) {
        Questions = questions;
    }

    public String getAnswers() {
        return Answers;
    }

    public void setAnswers(String answers) {
        Answers = answers;
    }
}
