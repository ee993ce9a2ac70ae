// Stand-in for the UAE PASS library (a sign-in service, not served): the service environment.
package ae.belvatro.libraryuaepass.business;

public enum Environment {
    PRODUCTION,
    STAGING
}
