package unnamed;

/**
 * The listener a request's callback is made with, for a request whose progress nothing shows.
 */
public class EmptyHttpListener<T> {
}
