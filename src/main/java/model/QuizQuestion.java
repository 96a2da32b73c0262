package model;

import java.util.ArrayList;

/**
 * One practice question: the phrase asked, its answer, the options offered and the phrase's
 * audio data.
 */
public class QuizQuestion {

    private String question;
    private String answer;
    private final ArrayList<String> options = new ArrayList<>();
    private byte[] audioData;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public byte[] getAudioData() {
        return audioData;
    }

    public void setAudioData(byte[] audioData) {
        this.audioData = audioData;
    }
}
