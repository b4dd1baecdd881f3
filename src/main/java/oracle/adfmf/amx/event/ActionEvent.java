package oracle.adfmf.amx.event;

/**
 * An action of a page component (a button press) passed to action listeners.
 */
public class ActionEvent
{
}
