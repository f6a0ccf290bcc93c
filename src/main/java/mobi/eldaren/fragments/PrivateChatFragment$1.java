package mobi.eldaren.fragments;

/**
 * Empty class with no fields or methods.
 */
public class PrivateChatFragment$1
{
}
