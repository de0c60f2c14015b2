package braderex;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Request implements Callable<InputStream>{

private String url;

    /**
     *
     * @param url this is request for using get api.
     */
    public Request(String url){
    this.url = url;
}
    /**
     *
     * @param args this is input arguments as alternating names and values, each request has own arguments
     * @param url the base of url without except request and own arguments
     * @param except the especial part of request
     * @return the build address of request
     */
    public String buildURI(String [] args,String url,String except){
    // With empty args the final substring drops the "?", leaving url+except.
    String request = url+except+"?";
    int match=0;
    for(String s : args){
        if(match == 0){
            request=request+s+"=";
            // Names and values alternate: names at even indexes are followed by "=", values at odd
            // ones by "&"; ("a","1","b","2") gives base+except+"?a=1&b=2".
            match++;
        } else
        {
            request=request+s+"&";
            match=0;
        }
    }
    // drop the trailing separator
    request=request.substring(0,request.length()-1);
    return request;
}
    /**
     *
     * @param args Arguments of each call; args[5] is replaced by each value
     * @param values Values placed into args[5], one request per value
     * @param url the base of url without except request and own arguments
     * @param except the especial part of request
     * @return List of the first line of each response, in the order of values
     * @throws Exception Each URL if doesn't respond to request call, we throw an exception
     */
    public List<String> RequestService(String[] args, String[] values, String url, String except) throws Exception {
    List<Future<InputStream>> futureResults = new ArrayList<>();
    // One pool per call, sized to the processor count; later requests queue behind earlier ones.
    ExecutorService service = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    String build;

    for(String value:values){
        // args is mutated in place, so the caller's array ends holding the last value; the URL is
        // built before the next overwrite, which keeps each request distinct.
        args[5]=value;
        build=buildURI(args,url,except);
        futureResults.add(service.submit(new Request(build)));
    }
    service.shutdown();
    boolean allFinished=true;
    for(Future<InputStream> f : futureResults)
        allFinished &= f.isDone(); // check if futures are all done (optional)
    List<String> results=new ArrayList<>();
    // get() blocks per future in submission order, so results line up with values and allFinished
    // is not needed for correctness.
    for(Future<InputStream> data:futureResults){
        try(BufferedReader reader = new BufferedReader(
                new InputStreamReader(data.get()))){
       // Only the first line of each response is kept; null if the body is empty.
       results.add(reader.readLine());
        } catch(Exception e){
            // close the responses not yet read before passing the failure on
            for(Future<InputStream> f:futureResults)
                try{ f.get().close(); } catch(Exception ignored){ }
            throw e;
        }
    }
    return results;
}

@Override
public InputStream call() throws Exception {
    return ((HttpURLConnection)new URL(url).openConnection()).getInputStream();
}
}
