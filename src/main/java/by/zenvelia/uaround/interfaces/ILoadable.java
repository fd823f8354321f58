package by.zenvelia.uaround.interfaces;

/** Marks a view that a profile manager fills with the loaded profile (avatar, gallery slots). */
public interface ILoadable {
}
