package by.zenvelia.uaround.interfaces;

/** Single-value callback (Java, so implementers may take the value as nullable or not). */
public interface IAction<T> {
    void response(T t);
}
