/*
 * Declares an empty type with no fields or methods.
 */
package mobi.eldaren.models;

public class UsersCheckList {
}
