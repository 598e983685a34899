package utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Finds and drives Swing windows for the tests, and runs a main class in a new JVM whose dialogs
 * are answered by main below.
 */
public class TestSupport
{
	public static <T extends Component> T find(final Container container, final Class<T> type, final Predicate<T> test)
	{
		for (Component c : container.getComponents())
		{
			if (type.isInstance(c) && test.test(type.cast(c)))
			{
				return type.cast(c);
			}
			if (c instanceof Container)
			{
				T found = find((Container)c, type, test);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Waits up to 10 s for a showing component of the type, in any window, that passes the test.
	 */
	public static <T extends Component> T await(final Class<T> type, final Predicate<T> test) throws InterruptedException
	{
		for (int i = 0; i < 100; i++)
		{
			for (Window w : Window.getWindows())
			{
				T found = w.isShowing() ? find(w, type, c -> c.isShowing() && test.test(c)) : null;
				if (found != null)
				{
					return found;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("not shown: " + type.getSimpleName());
	}

	public static JButton button(final String text) throws InterruptedException
	{
		return await(JButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * The message of the option pane that holds the button.
	 */
	public static String message(final JButton button)
	{
		JOptionPane pane = (JOptionPane)SwingUtilities.getAncestorOfClass(JOptionPane.class, button);
		return pane == null ? null : String.valueOf(pane.getMessage());
	}

	public static void click(final JButton button)
	{
		SwingUtilities.invokeLater(button::doClick);
	}

	/**
	 * Runs the call on its own thread, since a modal dialog blocks its caller.
	 */
	public static <V> FutureTask<V> start(final Callable<V> call)
	{
		FutureTask<V> task = new FutureTask<>(call);
		new Thread(task).start();
		return task;
	}

	/**
	 * Runs main below in a new JVM in the folder, clicking the answers (comma-separated) in turn
	 * before the main class and its arguments run. Returns the exit code and then the output.
	 */
	public static String[] runJava(final File dir, final String answers, final String... mainAndArgs) throws Exception
	{
		String[] command = new String[4 + mainAndArgs.length];
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = TestSupport.class.getName();
		System.arraycopy(mainAndArgs, 0, command, 4, mainAndArgs.length);
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		process.getOutputStream().write((answers + "\n").getBytes());
		process.getOutputStream().close();
		if (!process.waitFor(60, TimeUnit.SECONDS))
		{
			process.destroyForcibly().waitFor();
		}
		String output = new String(process.getInputStream().readAllBytes());
		return new String[] {"" + process.exitValue(), output};
	}

	public static void main(final String[] args) throws Exception
	{
		final String[] answers = new TextFileInput(System.in).readLine().split(",");
		Thread answerer = new Thread(() ->
		{
			try
			{
				for (String answer : answers)
				{
					JButton button = button(answer);
					System.out.println("message: " + message(button));
					click(button);
					while (button.isShowing())
					{
						Thread.sleep(50);
					}
				}
			}
			catch (Throwable ex)
			{
				ex.printStackTrace();
			}
		});
		answerer.setDaemon(true);
		answerer.start();
		String[] rest = new String[args.length - 1];
		System.arraycopy(args, 1, rest, 0, rest.length);
		Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object)rest);
	}
}
