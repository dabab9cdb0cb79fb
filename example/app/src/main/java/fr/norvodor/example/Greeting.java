package fr.norvodor.example;

/** Says hello. */
public class Greeting {
    /** @return a greeting */
    public String hello() {
        return "Hello";
    }
}
