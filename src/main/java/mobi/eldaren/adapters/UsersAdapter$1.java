package mobi.eldaren.adapters;

/**
 * Empty class with no fields or methods.
 */
public class UsersAdapter$1
{
}
